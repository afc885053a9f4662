package util

import javax.inject.Inject

import fr.aquasys.daeau.JsonTable
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.Configuration
import play.api.libs.json._
import play.api.libs.ws.WSClient
import sandre.dao.ReferentialSandreCodeDao
import sandre.model.ReferentialSandreCode.fieldUserReads

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Try
import scala.xml.{Elem, XML}

/**
 * The standard handlers of a referential kept in one table. Each takes the JSON message and answers
 * a JSON string: {"error": 400} when the message can't be read, {"error": 404} for an unknown key.
 */
abstract class BaseController[K: Format, M: Format](val table: JsonTable[K, M], val keyRead: Reads[K],
                                                    replaceRead: Reads[(K, K)] = null)(implicit logUtil: LogUtil) {
  @Inject private var ws: WSClient = _
  @Inject private var config: Configuration = _
  @Inject private var referentialSandreCodeDao: ReferentialSandreCodeDao = _

  protected def createRead: Reads[M] = implicitly[Reads[M]]

  protected def updateRead: Reads[M] = implicitly[Reads[M]]

  protected def read[T](message: JsValue, reads: Reads[T])(answer: T => JsValue): String = message.validate(reads).fold(
    error => ErrorUtil.getJsonError(logUtil, s"Can't validate ${table.name} input:\n" + JsError.toJson(error)),
    answer(_).toString)

  protected def fail(code: Int, message: String): JsValue = {
    logUtil.error(s"${table.name}: $message")
    Json.obj("error" -> code)
  }

  protected def getBy[T: Writes](message: JsValue, reads: Reads[T], field: String): String =
    read(message, reads)(t => table.find(Json.obj(field -> t)).headOption.fold(fail(404, s"$t not found"))(Json.toJson(_)))

  // All the rows when no id is given.
  protected def getAllIn(message: JsValue, idsRead: Reads[Seq[K]]): String =
    read(message, idsRead)(ids => Json.toJson(if (ids.isEmpty) table.getAll else ids.flatMap(table.get)))

  // A page of the rows whose name holds the search text, with their count.
  protected def getPage(search: Option[String], offset: Int, size: Int): JsValue = {
    val rows = table.getAll.filter(m => search.forall(text => (Json.toJson(m) \ "name").asOpt[String].exists(_.toLowerCase.contains(text.toLowerCase))))
    Json.obj("count" -> rows.size, "data" -> rows.slice(offset, offset + size))
  }

  def getAll(message: JsValue): String = Json.toJson(table.getAll).toString

  def get(message: JsValue): String = getBy(message, keyRead, table.keyField)

  def getCount(message: JsValue): String = Json.toJson(table.getCount).toString

  // The rows whose field holds the key read.
  protected def findBy(message: JsValue, field: String): String = read(message, keyRead)(k => Json.toJson(table.find(Json.obj(field -> k))))

  def getByTerritory(message: JsValue): String = findBy(message, "territory")

  def getMax(message: JsValue): String = Json.toJson(table.max).toString

  // A key named "id" is given by the table; another one must be new.
  def create(message: JsValue): String = read(message, createRead)(m =>
    if (table.keyField == "id") Json.obj("insert" -> 1, "id" -> table.create(m))
    else if (table.find(table.keyOf(m)).nonEmpty) fail(409, s"${table.keyOf(m)} already exists")
    else Json.obj("insert" -> table.insert(m)))

  def update(message: JsValue): String = read(message, updateRead)(m => table.update(m) match {
    case 0 => fail(404, s"${table.keyOf(m)} not found")
    case n => Json.obj("update" -> n)
  })

  def delete(message: JsValue): String = read(message, keyRead)(k => Json.obj("delete" -> table.delete(k)))

  def deleteMultiple(message: JsValue): String = read(message, implicitly[Reads[Seq[K]]])(ks => Json.obj("delete" -> ks.map(table.delete).sum))

  def getCountDelete(message: JsValue): String = read(message, keyRead)(k => Json.obj("value" -> table.getCountDelete(k)))

  def purge(message: JsValue): String = Json.obj("purge" -> table.purge()).toString

  def replace(message: JsValue): String = read(message, replaceRead)(keys => Json.obj("update" -> table.replace(keys._1, keys._2)))

  def synchronise(message: JsValue): String = synchronise(message, table)

  /**
   * Reads the records of the kind from the remote referential, inserts the new ones and, with the
   * insert-and-update flag, updates the others; then stamps the field's referential Sandre code.
   */
  protected def synchronise[T: Reads](message: JsValue, into: JsonTable[_, T]): String = message.validate(fieldUserReads).fold(
    error => ErrorUtil.getJsonError(logUtil, s"Can't read the synchronisation of ${into.name}:\n" + JsError.toJson(error)),
    { case (field, user, insertAndUpdate) =>
      try {
        val url = config.get[String]("referential.url") + "/data/referential/" + into.name
        def records = Await.result(ws.url(url).get(), 5.minutes).json.as[Seq[T]]
        referentialSandreCodeDao.stamp(field, user)(into.insertOrUpdate(records, insertAndUpdate.getOrElse(false))).fold(
          ErrorUtil.getJsonError(logUtil, s"No referential $field")) { case (updated, inserted) => Json.obj("update" -> updated, "insert" -> inserted).toString }
      } catch {
        case e: Exception => ErrorUtil.getJsonError(logUtil, s"Can't synchronise ${into.name}: $e", 500)
      }
    })

  // The message carries the file's content; each record is inserted, or updated when its key exists.
  def uploadCSV(message: JsValue): String = upload(message) { content =>
    val rows = content.split("\r?\n").filter(_.trim.nonEmpty).map(_.split(";", -1).map(_.trim).toSeq)
    rows.tail.map(rows.head.zip(_))
  }

  def uploadXML(message: JsValue): String = upload(message)(content =>
    XML.loadString(content).child.collect { case record: Elem => record.child.collect { case field: Elem => field.label -> field.text.trim } })

  // Values are text, but for the fields that the model reads as numbers.
  private def upload(message: JsValue)(records: String => Seq[Seq[(String, String)]]): String =
    read(message, (JsPath \ "content").read[String])(content => Try(records(content).map { fields =>
      def record(number: String => Boolean) = JsObject(fields.filter(_._2.nonEmpty).map { case (k, v) => k -> (if (number(k)) Json.parse(v) else JsString(v)) })
      record(_ => false).validate[M].recoverTotal(e => record(k => e.errors.exists(_._1 == JsPath \ k)).as[M])
    }).fold(e => fail(400, s"Can't read the file: $e"), ms => {
      val (updated, inserted) = table.insertOrUpdate(ms, true)
      Json.obj("update" -> updated, "insert" -> inserted)
    }))
}
