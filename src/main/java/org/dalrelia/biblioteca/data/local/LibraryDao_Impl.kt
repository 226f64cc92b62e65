package org.dalrelia.biblioteca.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LibraryDao_Impl(
  __db: RoomDatabase,
) : LibraryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFavoriteEntity: EntityInsertAdapter<FavoriteEntity>

  private val __upsertAdapterOfBookEntity: EntityUpsertAdapter<BookEntity>

  private val __upsertAdapterOfCategoryEntity: EntityUpsertAdapter<CategoryEntity>

  private val __upsertAdapterOfAuthorEntity: EntityUpsertAdapter<AuthorEntity>

  private val __upsertAdapterOfCollectionEntity: EntityUpsertAdapter<CollectionEntity>

  private val __upsertAdapterOfReadingProgressEntity: EntityUpsertAdapter<ReadingProgressEntity>

  private val __upsertAdapterOfBookmarkEntity: EntityUpsertAdapter<BookmarkEntity>

  private val __upsertAdapterOfHighlightEntity: EntityUpsertAdapter<HighlightEntity>

  private val __upsertAdapterOfNoteEntity: EntityUpsertAdapter<NoteEntity>

  private val __upsertAdapterOfDownloadEntity: EntityUpsertAdapter<DownloadEntity>

  private val __upsertAdapterOfPendingEntity: EntityUpsertAdapter<PendingEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFavoriteEntity = object : EntityInsertAdapter<FavoriteEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `favorites` (`userId`,`bookId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.bookId)
      }
    }
    this.__upsertAdapterOfBookEntity = EntityUpsertAdapter<BookEntity>(object : EntityInsertAdapter<BookEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `books` (`id`,`title`,`author`,`category`,`description`,`format`,`pages`,`asset`,`cover`,`collection`,`kind`,`canDownload`,`sha256`,`publishedAt`,`recommended`,`fileBytes`,`guestDownload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BookEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.author)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.description)
        statement.bindText(6, entity.format)
        statement.bindLong(7, entity.pages.toLong())
        statement.bindText(8, entity.asset)
        statement.bindText(9, entity.cover)
        statement.bindText(10, entity.collection)
        statement.bindText(11, entity.kind)
        val _tmp: Int = if (entity.canDownload) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.sha256)
        statement.bindLong(14, entity.publishedAt)
        val _tmp_1: Int = if (entity.recommended) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        statement.bindLong(16, entity.fileBytes)
        val _tmp_2: Int = if (entity.guestDownload) 1 else 0
        statement.bindLong(17, _tmp_2.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<BookEntity>() {
      protected override fun createQuery(): String = "UPDATE `books` SET `id` = ?,`title` = ?,`author` = ?,`category` = ?,`description` = ?,`format` = ?,`pages` = ?,`asset` = ?,`cover` = ?,`collection` = ?,`kind` = ?,`canDownload` = ?,`sha256` = ?,`publishedAt` = ?,`recommended` = ?,`fileBytes` = ?,`guestDownload` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BookEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.author)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.description)
        statement.bindText(6, entity.format)
        statement.bindLong(7, entity.pages.toLong())
        statement.bindText(8, entity.asset)
        statement.bindText(9, entity.cover)
        statement.bindText(10, entity.collection)
        statement.bindText(11, entity.kind)
        val _tmp: Int = if (entity.canDownload) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.sha256)
        statement.bindLong(14, entity.publishedAt)
        val _tmp_1: Int = if (entity.recommended) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        statement.bindLong(16, entity.fileBytes)
        val _tmp_2: Int = if (entity.guestDownload) 1 else 0
        statement.bindLong(17, _tmp_2.toLong())
        statement.bindText(18, entity.id)
      }
    })
    this.__upsertAdapterOfCategoryEntity = EntityUpsertAdapter<CategoryEntity>(object : EntityInsertAdapter<CategoryEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `categories` (`id`,`name`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
      }
    }, object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
      protected override fun createQuery(): String = "UPDATE `categories` SET `id` = ?,`name` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.id)
      }
    })
    this.__upsertAdapterOfAuthorEntity = EntityUpsertAdapter<AuthorEntity>(object : EntityInsertAdapter<AuthorEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `authors` (`name`) VALUES (?)"

      protected override fun bind(statement: SQLiteStatement, entity: AuthorEntity) {
        statement.bindText(1, entity.name)
      }
    }, object : EntityDeleteOrUpdateAdapter<AuthorEntity>() {
      protected override fun createQuery(): String = "UPDATE `authors` SET `name` = ? WHERE `name` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AuthorEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.name)
      }
    })
    this.__upsertAdapterOfCollectionEntity = EntityUpsertAdapter<CollectionEntity>(object : EntityInsertAdapter<CollectionEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `collections` (`name`) VALUES (?)"

      protected override fun bind(statement: SQLiteStatement, entity: CollectionEntity) {
        statement.bindText(1, entity.name)
      }
    }, object : EntityDeleteOrUpdateAdapter<CollectionEntity>() {
      protected override fun createQuery(): String = "UPDATE `collections` SET `name` = ? WHERE `name` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CollectionEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.name)
      }
    })
    this.__upsertAdapterOfReadingProgressEntity = EntityUpsertAdapter<ReadingProgressEntity>(object : EntityInsertAdapter<ReadingProgressEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `progress` (`userId`,`bookId`,`location`,`page`,`percent`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReadingProgressEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.bookId)
        statement.bindText(3, entity.location)
        statement.bindLong(4, entity.page.toLong())
        statement.bindDouble(5, entity.percent)
        statement.bindLong(6, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ReadingProgressEntity>() {
      protected override fun createQuery(): String = "UPDATE `progress` SET `userId` = ?,`bookId` = ?,`location` = ?,`page` = ?,`percent` = ?,`updatedAt` = ? WHERE `userId` = ? AND `bookId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReadingProgressEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.bookId)
        statement.bindText(3, entity.location)
        statement.bindLong(4, entity.page.toLong())
        statement.bindDouble(5, entity.percent)
        statement.bindLong(6, entity.updatedAt)
        statement.bindText(7, entity.userId)
        statement.bindText(8, entity.bookId)
      }
    })
    this.__upsertAdapterOfBookmarkEntity = EntityUpsertAdapter<BookmarkEntity>(object : EntityInsertAdapter<BookmarkEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `bookmarks` (`id`,`userId`,`bookId`,`location`,`page`,`label`,`createdAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.bookId)
        statement.bindText(4, entity.location)
        statement.bindLong(5, entity.page.toLong())
        statement.bindText(6, entity.label)
        statement.bindLong(7, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<BookmarkEntity>() {
      protected override fun createQuery(): String = "UPDATE `bookmarks` SET `id` = ?,`userId` = ?,`bookId` = ?,`location` = ?,`page` = ?,`label` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.bookId)
        statement.bindText(4, entity.location)
        statement.bindLong(5, entity.page.toLong())
        statement.bindText(6, entity.label)
        statement.bindLong(7, entity.createdAt)
        statement.bindText(8, entity.id)
      }
    })
    this.__upsertAdapterOfHighlightEntity = EntityUpsertAdapter<HighlightEntity>(object : EntityInsertAdapter<HighlightEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `highlights` (`id`,`userId`,`bookId`,`location`,`page`,`selectedText`,`color`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HighlightEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.bookId)
        statement.bindText(4, entity.location)
        statement.bindLong(5, entity.page.toLong())
        statement.bindText(6, entity.selectedText)
        statement.bindLong(7, entity.color.toLong())
        statement.bindLong(8, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<HighlightEntity>() {
      protected override fun createQuery(): String = "UPDATE `highlights` SET `id` = ?,`userId` = ?,`bookId` = ?,`location` = ?,`page` = ?,`selectedText` = ?,`color` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HighlightEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.bookId)
        statement.bindText(4, entity.location)
        statement.bindLong(5, entity.page.toLong())
        statement.bindText(6, entity.selectedText)
        statement.bindLong(7, entity.color.toLong())
        statement.bindLong(8, entity.createdAt)
        statement.bindText(9, entity.id)
      }
    })
    this.__upsertAdapterOfNoteEntity = EntityUpsertAdapter<NoteEntity>(object : EntityInsertAdapter<NoteEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `notes` (`id`,`userId`,`bookId`,`location`,`page`,`selectedText`,`color`,`note`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NoteEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.bookId)
        statement.bindText(4, entity.location)
        statement.bindLong(5, entity.page.toLong())
        statement.bindText(6, entity.selectedText)
        statement.bindLong(7, entity.color.toLong())
        statement.bindText(8, entity.note)
        statement.bindLong(9, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<NoteEntity>() {
      protected override fun createQuery(): String = "UPDATE `notes` SET `id` = ?,`userId` = ?,`bookId` = ?,`location` = ?,`page` = ?,`selectedText` = ?,`color` = ?,`note` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NoteEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.bookId)
        statement.bindText(4, entity.location)
        statement.bindLong(5, entity.page.toLong())
        statement.bindText(6, entity.selectedText)
        statement.bindLong(7, entity.color.toLong())
        statement.bindText(8, entity.note)
        statement.bindLong(9, entity.createdAt)
        statement.bindText(10, entity.id)
      }
    })
    this.__upsertAdapterOfDownloadEntity = EntityUpsertAdapter<DownloadEntity>(object : EntityInsertAdapter<DownloadEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `downloads` (`userId`,`bookId`,`path`,`state`,`percent`,`error`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DownloadEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.bookId)
        statement.bindText(3, entity.path)
        statement.bindText(4, entity.state)
        statement.bindLong(5, entity.percent.toLong())
        statement.bindText(6, entity.error)
      }
    }, object : EntityDeleteOrUpdateAdapter<DownloadEntity>() {
      protected override fun createQuery(): String = "UPDATE `downloads` SET `userId` = ?,`bookId` = ?,`path` = ?,`state` = ?,`percent` = ?,`error` = ? WHERE `userId` = ? AND `bookId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DownloadEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.bookId)
        statement.bindText(3, entity.path)
        statement.bindText(4, entity.state)
        statement.bindLong(5, entity.percent.toLong())
        statement.bindText(6, entity.error)
        statement.bindText(7, entity.userId)
        statement.bindText(8, entity.bookId)
      }
    })
    this.__upsertAdapterOfPendingEntity = EntityUpsertAdapter<PendingEntity>(object : EntityInsertAdapter<PendingEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `outbox` (`id`,`userId`,`kind`,`bookId`,`payload`,`createdAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.bookId)
        statement.bindText(5, entity.payload)
        statement.bindLong(6, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<PendingEntity>() {
      protected override fun createQuery(): String = "UPDATE `outbox` SET `id` = ?,`userId` = ?,`kind` = ?,`bookId` = ?,`payload` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PendingEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.bookId)
        statement.bindText(5, entity.payload)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.id)
      }
    })
  }

  public override suspend fun favorite(value: FavoriteEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteEntity.insertAndReturnId(_connection, value)
  }

  public override suspend fun clearUser(user: String): Unit = performInTransactionSuspending(__db) {
    super@LibraryDao_Impl.clearUser(user)
  }

  public override suspend fun books(values: List<BookEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBookEntity.upsert(_connection, values)
  }

  public override suspend fun categories(values: List<CategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCategoryEntity.upsert(_connection, values)
  }

  public override suspend fun authors(values: List<AuthorEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfAuthorEntity.upsert(_connection, values)
  }

  public override suspend fun collections(values: List<CollectionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCollectionEntity.upsert(_connection, values)
  }

  public override suspend fun progress(value: ReadingProgressEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfReadingProgressEntity.upsert(_connection, value)
  }

  public override suspend fun bookmark(value: BookmarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBookmarkEntity.upsert(_connection, value)
  }

  public override suspend fun highlight(value: HighlightEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfHighlightEntity.upsert(_connection, value)
  }

  public override suspend fun note(value: NoteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfNoteEntity.upsert(_connection, value)
  }

  public override suspend fun download(value: DownloadEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfDownloadEntity.upsert(_connection, value)
  }

  public override suspend fun pending(value: PendingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPendingEntity.upsert(_connection, value)
  }

  public override fun books(): Flow<List<BookEntity>> {
    val _sql: String = "SELECT * FROM books ORDER BY title"
    return createFlow(__db, false, arrayOf("books")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfPages: Int = getColumnIndexOrThrow(_stmt, "pages")
        val _columnIndexOfAsset: Int = getColumnIndexOrThrow(_stmt, "asset")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfCollection: Int = getColumnIndexOrThrow(_stmt, "collection")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCanDownload: Int = getColumnIndexOrThrow(_stmt, "canDownload")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "publishedAt")
        val _columnIndexOfRecommended: Int = getColumnIndexOrThrow(_stmt, "recommended")
        val _columnIndexOfFileBytes: Int = getColumnIndexOrThrow(_stmt, "fileBytes")
        val _columnIndexOfGuestDownload: Int = getColumnIndexOrThrow(_stmt, "guestDownload")
        val _result: MutableList<BookEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpPages: Int
          _tmpPages = _stmt.getLong(_columnIndexOfPages).toInt()
          val _tmpAsset: String
          _tmpAsset = _stmt.getText(_columnIndexOfAsset)
          val _tmpCover: String
          _tmpCover = _stmt.getText(_columnIndexOfCover)
          val _tmpCollection: String
          _tmpCollection = _stmt.getText(_columnIndexOfCollection)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpCanDownload: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCanDownload).toInt()
          _tmpCanDownload = _tmp != 0
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpPublishedAt: Long
          _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          val _tmpRecommended: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfRecommended).toInt()
          _tmpRecommended = _tmp_1 != 0
          val _tmpFileBytes: Long
          _tmpFileBytes = _stmt.getLong(_columnIndexOfFileBytes)
          val _tmpGuestDownload: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGuestDownload).toInt()
          _tmpGuestDownload = _tmp_2 != 0
          _item = BookEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpCategory,_tmpDescription,_tmpFormat,_tmpPages,_tmpAsset,_tmpCover,_tmpCollection,_tmpKind,_tmpCanDownload,_tmpSha256,_tmpPublishedAt,_tmpRecommended,_tmpFileBytes,_tmpGuestDownload)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun book(id: String): BookEntity? {
    val _sql: String = "SELECT * FROM books WHERE id=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfPages: Int = getColumnIndexOrThrow(_stmt, "pages")
        val _columnIndexOfAsset: Int = getColumnIndexOrThrow(_stmt, "asset")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfCollection: Int = getColumnIndexOrThrow(_stmt, "collection")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCanDownload: Int = getColumnIndexOrThrow(_stmt, "canDownload")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "publishedAt")
        val _columnIndexOfRecommended: Int = getColumnIndexOrThrow(_stmt, "recommended")
        val _columnIndexOfFileBytes: Int = getColumnIndexOrThrow(_stmt, "fileBytes")
        val _columnIndexOfGuestDownload: Int = getColumnIndexOrThrow(_stmt, "guestDownload")
        val _result: BookEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpPages: Int
          _tmpPages = _stmt.getLong(_columnIndexOfPages).toInt()
          val _tmpAsset: String
          _tmpAsset = _stmt.getText(_columnIndexOfAsset)
          val _tmpCover: String
          _tmpCover = _stmt.getText(_columnIndexOfCover)
          val _tmpCollection: String
          _tmpCollection = _stmt.getText(_columnIndexOfCollection)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpCanDownload: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCanDownload).toInt()
          _tmpCanDownload = _tmp != 0
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpPublishedAt: Long
          _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          val _tmpRecommended: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfRecommended).toInt()
          _tmpRecommended = _tmp_1 != 0
          val _tmpFileBytes: Long
          _tmpFileBytes = _stmt.getLong(_columnIndexOfFileBytes)
          val _tmpGuestDownload: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGuestDownload).toInt()
          _tmpGuestDownload = _tmp_2 != 0
          _result = BookEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpCategory,_tmpDescription,_tmpFormat,_tmpPages,_tmpAsset,_tmpCover,_tmpCollection,_tmpKind,_tmpCanDownload,_tmpSha256,_tmpPublishedAt,_tmpRecommended,_tmpFileBytes,_tmpGuestDownload)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun allBooks(): List<BookEntity> {
    val _sql: String = "SELECT * FROM books"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfPages: Int = getColumnIndexOrThrow(_stmt, "pages")
        val _columnIndexOfAsset: Int = getColumnIndexOrThrow(_stmt, "asset")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _columnIndexOfCollection: Int = getColumnIndexOrThrow(_stmt, "collection")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCanDownload: Int = getColumnIndexOrThrow(_stmt, "canDownload")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "publishedAt")
        val _columnIndexOfRecommended: Int = getColumnIndexOrThrow(_stmt, "recommended")
        val _columnIndexOfFileBytes: Int = getColumnIndexOrThrow(_stmt, "fileBytes")
        val _columnIndexOfGuestDownload: Int = getColumnIndexOrThrow(_stmt, "guestDownload")
        val _result: MutableList<BookEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpPages: Int
          _tmpPages = _stmt.getLong(_columnIndexOfPages).toInt()
          val _tmpAsset: String
          _tmpAsset = _stmt.getText(_columnIndexOfAsset)
          val _tmpCover: String
          _tmpCover = _stmt.getText(_columnIndexOfCover)
          val _tmpCollection: String
          _tmpCollection = _stmt.getText(_columnIndexOfCollection)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpCanDownload: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCanDownload).toInt()
          _tmpCanDownload = _tmp != 0
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpPublishedAt: Long
          _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          val _tmpRecommended: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfRecommended).toInt()
          _tmpRecommended = _tmp_1 != 0
          val _tmpFileBytes: Long
          _tmpFileBytes = _stmt.getLong(_columnIndexOfFileBytes)
          val _tmpGuestDownload: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGuestDownload).toInt()
          _tmpGuestDownload = _tmp_2 != 0
          _item = BookEntity(_tmpId,_tmpTitle,_tmpAuthor,_tmpCategory,_tmpDescription,_tmpFormat,_tmpPages,_tmpAsset,_tmpCover,_tmpCollection,_tmpKind,_tmpCanDownload,_tmpSha256,_tmpPublishedAt,_tmpRecommended,_tmpFileBytes,_tmpGuestDownload)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun categories(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories ORDER BY name"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = CategoryEntity(_tmpId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun progress(user: String): Flow<List<ReadingProgressEntity>> {
    val _sql: String = "SELECT * FROM progress WHERE userId=?"
    return createFlow(__db, false, arrayOf("progress")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPage: Int = getColumnIndexOrThrow(_stmt, "page")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<ReadingProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReadingProgressEntity
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPage: Int
          _tmpPage = _stmt.getLong(_columnIndexOfPage).toInt()
          val _tmpPercent: Double
          _tmpPercent = _stmt.getDouble(_columnIndexOfPercent)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ReadingProgressEntity(_tmpUserId,_tmpBookId,_tmpLocation,_tmpPage,_tmpPercent,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun progress(user: String, book: String): ReadingProgressEntity? {
    val _sql: String = "SELECT * FROM progress WHERE userId=? AND bookId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        _stmt.bindText(_argIndex, book)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPage: Int = getColumnIndexOrThrow(_stmt, "page")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: ReadingProgressEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPage: Int
          _tmpPage = _stmt.getLong(_columnIndexOfPage).toInt()
          val _tmpPercent: Double
          _tmpPercent = _stmt.getDouble(_columnIndexOfPercent)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ReadingProgressEntity(_tmpUserId,_tmpBookId,_tmpLocation,_tmpPage,_tmpPercent,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun bookmarks(user: String): Flow<List<BookmarkEntity>> {
    val _sql: String = "SELECT * FROM bookmarks WHERE userId=? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("bookmarks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPage: Int = getColumnIndexOrThrow(_stmt, "page")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPage: Int
          _tmpPage = _stmt.getLong(_columnIndexOfPage).toInt()
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = BookmarkEntity(_tmpId,_tmpUserId,_tmpBookId,_tmpLocation,_tmpPage,_tmpLabel,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun highlights(user: String): Flow<List<HighlightEntity>> {
    val _sql: String = "SELECT * FROM highlights WHERE userId=? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("highlights")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPage: Int = getColumnIndexOrThrow(_stmt, "page")
        val _columnIndexOfSelectedText: Int = getColumnIndexOrThrow(_stmt, "selectedText")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<HighlightEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HighlightEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPage: Int
          _tmpPage = _stmt.getLong(_columnIndexOfPage).toInt()
          val _tmpSelectedText: String
          _tmpSelectedText = _stmt.getText(_columnIndexOfSelectedText)
          val _tmpColor: Int
          _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = HighlightEntity(_tmpId,_tmpUserId,_tmpBookId,_tmpLocation,_tmpPage,_tmpSelectedText,_tmpColor,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun notes(user: String): Flow<List<NoteEntity>> {
    val _sql: String = "SELECT * FROM notes WHERE userId=? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPage: Int = getColumnIndexOrThrow(_stmt, "page")
        val _columnIndexOfSelectedText: Int = getColumnIndexOrThrow(_stmt, "selectedText")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<NoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NoteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPage: Int
          _tmpPage = _stmt.getLong(_columnIndexOfPage).toInt()
          val _tmpSelectedText: String
          _tmpSelectedText = _stmt.getText(_columnIndexOfSelectedText)
          val _tmpColor: Int
          _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = NoteEntity(_tmpId,_tmpUserId,_tmpBookId,_tmpLocation,_tmpPage,_tmpSelectedText,_tmpColor,_tmpNote,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun downloads(user: String): Flow<List<DownloadEntity>> {
    val _sql: String = "SELECT * FROM downloads WHERE userId=?"
    return createFlow(__db, false, arrayOf("downloads")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: MutableList<DownloadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DownloadEntity
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpPercent: Int
          _tmpPercent = _stmt.getLong(_columnIndexOfPercent).toInt()
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _item = DownloadEntity(_tmpUserId,_tmpBookId,_tmpPath,_tmpState,_tmpPercent,_tmpError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun download(user: String, book: String): DownloadEntity? {
    val _sql: String = "SELECT * FROM downloads WHERE userId=? AND bookId=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        _stmt.bindText(_argIndex, book)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: DownloadEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpPercent: Int
          _tmpPercent = _stmt.getLong(_columnIndexOfPercent).toInt()
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _result = DownloadEntity(_tmpUserId,_tmpBookId,_tmpPath,_tmpState,_tmpPercent,_tmpError)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun favorites(user: String): Flow<List<String>> {
    val _sql: String = "SELECT bookId FROM favorites WHERE userId=?"
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pending(user: String): List<PendingEntity> {
    val _sql: String = "SELECT * FROM outbox WHERE userId=? ORDER BY createdAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PendingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PendingEntity(_tmpId,_tmpUserId,_tmpKind,_tmpBookId,_tmpPayload,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearBooks(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM books"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun clearCategories(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM categories"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun clearAuthors(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM authors"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun clearCollections(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM collections"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun deleteBookmark(id: String, user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM bookmarks WHERE id=? AND userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun deleteHighlight(id: String, user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM highlights WHERE id=? AND userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun deleteNote(id: String, user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM notes WHERE id=? AND userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun deleteDownload(user: String, book: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM downloads WHERE userId=? AND bookId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _argIndex = 2
      _stmt.bindText(_argIndex, book)
      _stmt.step()
    }
  }

  public override suspend fun recoverDownloads(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE downloads SET state='Error', error='Descarga interrumpida. Vuelve a intentarlo.' WHERE state='Downloading'"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun deleteFavorite(user: String, book: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorites WHERE userId=? AND bookId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _argIndex = 2
      _stmt.bindText(_argIndex, book)
      _stmt.step()
    }
  }

  public override suspend fun acknowledge(id: String, payload: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM outbox WHERE id=? AND payload=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, payload)
      _stmt.step()
    }
  }

  public override suspend fun clearProgress(user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM progress WHERE userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun clearBookmarks(user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM bookmarks WHERE userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun clearHighlights(user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM highlights WHERE userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun clearNotes(user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM notes WHERE userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun clearDownloads(user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM downloads WHERE userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun clearFavorites(user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorites WHERE userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public override suspend fun clearPending(user: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM outbox WHERE userId=?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, user)
      _stmt.step()
    }
  }

  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
