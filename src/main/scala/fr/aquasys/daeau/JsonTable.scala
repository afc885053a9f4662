package fr.aquasys.daeau

import java.sql.{Connection, PreparedStatement}

import play.api.db.Database
import play.api.libs.json._

/**
 * Rows of another table that name a key: the key stands in the document's field, beside the filter.
 */
case class UsedBy(table: String, field: String, filter: JsObject = Json.obj())

/**
 * The rows of a table (id serial, doc jsonb) as documents of M, found by JSON containment. The key
 * of a row is its document's keyField.
 */
class JsonTable[K: Writes, M: Reads: Writes](db: Database, val name: String, val keyField: String, usages: UsedBy*) {
  def key(k: K): JsObject = Json.obj(keyField -> k)

  def keyOf(m: M): JsObject = Json.obj(keyField -> (Json.toJson(m) \ keyField).getOrElse(JsNull))

  private def prepare[T](sql: String, params: Seq[JsValue])(run: PreparedStatement => T): T = db.withConnection { c: Connection =>
    val statement = c.prepareStatement(sql)
    params.zipWithIndex.foreach { case (param, i) => statement.setString(i + 1, param.toString) }
    run(statement)
  }

  def query(sql: String, params: JsValue*): List[JsValue] = prepare(sql, params) { statement =>
    val rows = statement.executeQuery()
    Iterator.continually(rows).takeWhile(_.next()).map(row => Json.parse(row.getString(1))).toList
  }

  def exec(sql: String, params: JsValue*): Int = prepare(sql, params)(_.executeUpdate())

  def find(filter: JsObject): Seq[M] = query(s"select doc from $name where doc @> ?::jsonb order by id", filter).map(_.as[M])

  def getAll: Seq[M] = find(Json.obj())

  def get(k: K): Option[M] = find(key(k)).headOption

  def getCount: Int = query(s"select to_jsonb(count(*)) from $name").head.as[Int]

  def insert(m: M): Int = exec(s"insert into $name(doc) values (?::jsonb)", Json.toJson(m))

  private val maxKey = s"coalesce(max((doc->>'$keyField')::int), 0)"

  def max: Int = query(s"select to_jsonb($maxKey) from $name").head.as[Int]

  /**
   * Inserts m under the next key, one above the highest, and gives that key.
   */
  def create(m: M): Int = query(s"insert into $name(doc) select jsonb_set(?::jsonb, '{$keyField}', to_jsonb($maxKey + 1)) " +
    s"from $name returning doc->'$keyField'", Json.toJson(m)).head.as[Int]

  def update(m: M): Int = updateWhere(keyOf(m), m)

  def updateWhere(filter: JsObject, m: M): Int = exec(s"update $name set doc = ?::jsonb where doc @> ?::jsonb", Json.toJson(m), filter)

  def delete(k: K): Int = deleteWhere(key(k))

  // The rows of k become one for each value of field.
  def link(k: K, field: String, values: Seq[JsValue]): Int = {
    delete(k)
    values.map(value => insert((key(k) + (field -> value)).as[M])).sum
  }

  def deleteWhere(filter: JsObject): Int = exec(s"delete from $name where doc @> ?::jsonb", filter)

  def getCountDelete(k: K): Int = usages.map(u =>
    query(s"select to_jsonb(count(*)) from ${u.table} where doc @> ?::jsonb", u.filter + (u.field -> Json.toJson(k))).head.as[Int]).sum

  /**
   * Deletes the rows that no usage names.
   */
  def purge(): Int = exec(s"delete from $name m where " + ("true" +: usages.map(u => s"not exists (select 1 from ${u.table} u where " +
    s"u.doc @> (?::jsonb || jsonb_build_object('${u.field}', m.doc->'$keyField')))")).mkString(" and "), usages.map(_.filter): _*)

  /**
   * Points the usages of k to newK and gives how many moved.
   */
  def replace(k: K, newK: K): Int = usages.map(u => exec(s"update ${u.table} set doc = jsonb_set(doc, '{${u.field}}', ?::jsonb) " +
    "where doc @> ?::jsonb", Json.toJson(newK), u.filter + (u.field -> Json.toJson(k)))).sum

  /**
   * Inserts the rows whose key is new and, with insertAndUpdate, updates the others: (updated, inserted).
   */
  def insertOrUpdate(ms: Seq[M], insertAndUpdate: Boolean): (Int, Int) = ms.foldLeft((0, 0)) { case ((updated, inserted), m) =>
    if (find(keyOf(m)).isEmpty) (updated, inserted + insert(m)) else if (insertAndUpdate) (updated + update(m), inserted) else (updated, inserted)
  }
}
