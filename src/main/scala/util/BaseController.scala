package util

import fr.aquasys.daeau.JsonTable
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

/**
 * The standard handlers of a referential kept in one table. Each takes the JSON message and answers
 * a JSON string: {"error": 400} when the message can't be read, {"error": 404} for an unknown key.
 */
abstract class BaseController[K: Format, M: Format](val table: JsonTable[K, M], keyRead: Reads[K],
                                                    replaceRead: Reads[(K, K)] = null)(implicit logUtil: LogUtil) {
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

  def getAll(message: JsValue): String = Json.toJson(table.getAll).toString

  def get(message: JsValue): String = getBy(message, keyRead, table.keyField)

  def getCount(message: JsValue): String = Json.toJson(table.getCount).toString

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

  def synchronise(message: JsValue): String = ???
}
