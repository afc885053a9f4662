/*
 * Runs each referential's create, read, list, count, update and delete routes from one table of
 * route prefixes. It then checks usage counts, purge and replace, id lists and errors, the Sandre
 * code lists, synchronisation with the remote referential, and CSV and XML imports. Route names
 * are built as prefix plus suffix, and suffixes a referential lacks are skipped by looking them up
 * in Service.routes. Tables are emptied before each test, so created rows get ids from 1.
 */
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.libs.json.Json.{arr, obj}
import Service._

class ReferentialsTest {
  @Before def clean(): Unit = reset()

  // Route prefix, the code given at create (none: the table gives the id), the key that READ reads.
  val referentials = Seq("CITY_", "SUPPORT_", "PARAMETER_", "UNIT_", "METHOD_", "FRACTION_", "AQUIFER_", "HYDROLOGICAL_ENTITY_", "TAXON_",
    "ACTIVITY_", "COUNTRY_").map((_, JsString("K1"), "code")) ++ Seq(("CONTRIBUTOR_", JsString("C1"), "code"), ("NETWORK_", JsNumber(7), "code")) ++
    Seq("WATERSHED_", "CONTACT_", "CULTURE_", "CULTURE_FAMILY_", "AGRICULTURAL_USE_", "MANAGEMENT_UNIT_", "ZONE_", "MODE_CONDUITE_",
      "REGLES_ROTATION_AB_", "REGLES_ROTATION_ECO_", "INDICATEURS_").map((_, JsNull, "id"))
  /**
   * For these referentials, DELETE takes a JSON array of ids instead of a key object.
   */
  val deletesMany = Set("CULTURE_", "CULTURE_FAMILY_", "ZONE_", "MODE_CONDUITE_", "INDICATEURS_")

  /**
   * Aquifer create and update, and unit update, expect the record nested under a key; every other
   * route takes it bare.
   */
  def wrap(route: String, doc: JsObject) = route match {
    case "AQUIFER_CREATE" | "AQUIFER_UPDATE" => obj("aquifer" -> doc)
    case "UNIT_UPDATE" => obj("unit" -> doc)
    case _ => doc
  }

  /**
   * For each prefix, creates one record named "a" and reads it back by its key. It then checks
   * that the list holds only that record and that each registered count route answers 1. Next it
   * renames the record to "b" and reads it again. Where a DELETE route exists, it deletes the
   * record and expects the next read to give 404.
   */
  @Test def createReadListCountUpdateDelete(): Unit = referentials.foreach { case (p, code, readBy) =>
    val doc = obj("name" -> "a") ++ (if (code == JsNull) obj() else obj("code" -> code))
    val created = call(p + "CREATE", wrap(p + "CREATE", doc))
    assertEquals(p, JsNumber(1), (created \ "insert").get)
    // The stored record is the one sent plus the id the create answered, when it answered one. For
    // example, ZONE_ gives {name: a, id: 1}.
    val stored = doc ++ (created \ "id").asOpt[JsValue].fold(obj())(id => obj("id" -> id))
    val read = obj(readBy -> (stored \ readBy).get)
    assertEquals(p, stored, call(p + "READ", read))
    assertEquals(p, arr(stored), call(p + "ALL_READ", obj()))
    // Each of COUNT and COUNT_READ is called only when the referential registers it.
    Seq("COUNT", "COUNT_READ").map(p + _).filter(routes.contains).foreach(count => assertEquals(p, JsNumber(1), call(count)))
    val updated = stored + ("name" -> JsString("b"))
    assertEquals(p, obj("update" -> 1), call(p + "UPDATE", wrap(p + "UPDATE", updated)))
    assertEquals(p, updated, call(p + "READ", read))
    if (routes.contains(p + "DELETE")) {
      // The delete key is id whenever the create returned one, else code. CITY_ sends {code: K1}
      // unless it got an id, and ZONE_ sends [1].
      val key = if (stored.keys("id")) "id" else "code"
      val delete = if (deletesMany(p)) arr(stored("id")) else obj(key -> stored(key))
      assertEquals(p, obj("delete" -> 1), call(p + "DELETE", delete))
      assertEquals(p, obj("error" -> 404), call(p + "READ", read))
    }
  }

  @Test def usagesCountPurgeAndReplace(): Unit = {
    Seq("33063", "75056", "69123").foreach(code => call("CITY_CREATE", obj("code" -> code)))
    call("CONTRIBUTOR_CREATE", obj("cityCode" -> "33063"))
    call("CONTACT_CREATE", obj("cityCode" -> "33063"))
    call("CONTACT_CREATE", obj("cityCode" -> "75056"))
    // 33063 is used by one contributor and one contact, so its count is 2. The purge then removes
    // only 69123, since a contact uses 75056.
    assertEquals(obj("value" -> 2), call("CITY_COUNT_DELETE", obj("code" -> "33063")))
    assertEquals(obj("purge" -> 1), call("CITY_PURGE"))
    // The replace moves those two usages of 33063 to 75056.
    assertEquals(obj("update" -> 2), call("CITY_REPLACE", obj("code" -> "33063", "newCode" -> "75056")))

    // Integer keys: a contact named by a group.
    insert("contact_group_member", obj("groupId" -> 1, "contactId" -> 1))
    // The membership moves from contact 1 to contact 2, leaving contact 1 unused, so the purge
    // deletes it. Contact 2 keeps the cityCode 75056 it was given at create.
    assertEquals(obj("update" -> 1), call("CONTACT_REPLACE", obj("id" -> 1, "newId" -> 2)))
    assertEquals(obj("purge" -> 1), call("CONTACT_PURGE"))
    assertEquals(arr(obj("id" -> 2, "cityCode" -> "75056")), call("CONTACT_ALL_READ"))
  }

  @Test def errorsAndIdLists(): Unit = {
    Seq("a", "b", "c").foreach(name => call("ZONE_CREATE", obj("name" -> name)))
    // A list of ids selects rows and keeps the order of the ids: 3, then 1.
    assertEquals(arr(obj("id" -> 3, "name" -> "c"), obj("id" -> 1, "name" -> "a")), call("ZONE_ALL_READ", obj("ids" -> Seq(3, 1))))
    assertEquals(obj("delete" -> 2), call("ZONE_DELETE", arr(1, 2)))
    call("METHOD_CREATE", obj("code" -> "M1"))
    assertEquals(obj("error" -> 409), call("METHOD_CREATE", obj("code" -> "M1")))
    // A create without a code gives 400, and an update of an unknown code gives 404.
    assertEquals(obj("error" -> 400), call("METHOD_CREATE", obj("name" -> "no code")))
    assertEquals(obj("error" -> 404), call("METHOD_UPDATE", obj("code" -> "M2")))
    insert("hydrographic_entity", obj("code" -> "H1"))
    assertEquals(obj("code" -> "H1"), call("HYDROGRAPHIC_ENTITY_READ", obj("code" -> "H1")))
    assertEquals(arr(obj("code" -> "H1")), call("HYDROGRAPHIC_ENTITY_ALL_READ"))
  }

  // Each list reads the Sandre codes of the field named as its route.
  @Test def everyListAnswersItsOwnField(): Unit = {
    val lists = Seq("STATUS", "QUALIFICATION", "REMARK", "ALTIMETRIC_SYSTEM_PRODUCTION_MODE", "ALTIMETRIC_SYSTEM_NATURE",
      "ALTIMETRIC_SYSTEM_ALTIMETRIC_SYSTEM", "LANDMARK", "STATION_QUALITOMETER_TYPE", "STATION_PIEZOMETER_TYPE", "STATION_TYPE", "STATE",
      "QUALITOMETER_QUALITY", "FIELD_MODE", "HYDROLOGICAL_ENTITY_NATURE", "HYDROLOGICAL_ENTITY_STATE", "HYDROLOGICAL_ENTITY_STATUS",
      "HYDROLOGICAL_ENTITY_STRUCTURE", "HYDROLOGICAL_ENTITY_TYPE", "QUALITOMETER_REPRESENTIVENESS", "HER", "DEVICE", "CONTRIBUTOR_STATUT",
      "CONTRIBUTOR_DOMAIN", "DEPARTMENT")
    def code(field: String) = obj("field" -> field, "code" -> "1", "name" -> field.toLowerCase)
    lists.foreach(field => assertEquals(obj("insert" -> 1), call("SANDRE_CODE_ADD", code(field))))
    lists.foreach(field => assertEquals(field, arr(code(field)), call(field + "_ALL_READ")))
    // Each add above wrote one row, so the full list holds one row per field, 24 in all.
    assertEquals(lists.size, call("REFERENCIAL_SANDRE_CODE_ALL_READ").as[Seq[JsObject]].size)
    // A Sandre code is found by field and code together. HER with code 1 gets the new name, while
    // field NONE has no row and gives 404.
    assertEquals(obj("update" -> 1), call("SANDRE_CODE_UPDATE", code("HER") + ("name" -> JsString("Alps"))))
    assertEquals(arr(code("HER") + ("name" -> JsString("Alps"))), call("HER_ALL_READ"))
    assertEquals(obj("error" -> 404), call("SANDRE_CODE_UPDATE", code("NONE")))
    assertEquals(code("DEVICE"), call("DEVICE_READ", obj("code" -> "1")))
    assertEquals(obj("error" -> 404), call("DEVICE_READ", obj("code" -> "2")))
  }

  @Test def referentialSandreCodes(): Unit = {
    val city = obj("field" -> "CITY", "version" -> "1")
    assertEquals(obj("insert" -> 1), call("REFERENCIAL_SANDRE_CODE_ADD", obj("data" -> city, "user" -> "ann")))
    assertEquals(obj("error" -> 409), call("REFERENCIAL_SANDRE_CODE_ADD", obj("data" -> city, "user" -> "ann")))
    assertEquals(obj("update" -> 1), call("REFERENCIAL_SANDRE_CODE_UPDATE", obj("data" -> (city + ("version" -> JsString("2"))), "user" -> "bob")))
    val stored = obj("field" -> "CITY", "version" -> "2", "userName" -> "bob")
    assertEquals(stored, call("REFERENCIAL_SANDRE_CODE", obj("field" -> "CITY")))
    assertEquals(arr(stored), call("REFERENCIAL_SANDRE_ALL_READ"))
    assertEquals(obj("error" -> 404), call("REFERENCIAL_SANDRE_CODE", obj("field" -> "TOWN")))
  }

  @Test def usedDepartments(): Unit = {
    Seq("33", "75", "69").foreach(d => call("SANDRE_CODE_ADD", obj("field" -> "DEPARTMENT", "code" -> d)))
    Seq("33063" -> "33", "33281" -> "33", "75056" -> "75").foreach { case (c, d) => call("CITY_CREATE", obj("code" -> c, "department" -> d)) }
    // Only departments that some city refers to are listed, each once. That gives 33 (though two
    // cities use it) and 75, but not 69.
    assertEquals(Seq("33", "75"), call("DEPARTMENT_USED_ALL_READ").as[Seq[JsObject]].map(d => (d \ "code").as[String]))
  }

  @Test def synchroniseWithTheReferential(): Unit = {
    insert("referential_sandre_code", obj("field" -> "METHOD"))
    call("METHOD_CREATE", obj("code" -> "M1", "name" -> "local"))
    val message = obj("field" -> "METHOD", "user" -> "ann")
    // Without insertAndUpdate the synchronisation only inserts, so M1 keeps its local name. With
    // insertAndUpdate, existing rows are updated as well, and M1 takes the name from the
    // referential file.
    assertEquals(obj("update" -> 0, "insert" -> 1), call("REFERENTIAL_SYNCHRONISE_METHOD", message))
    assertEquals(obj("code" -> "M1", "name" -> "local"), call("METHOD_READ", obj("code" -> "M1")))
    assertEquals(obj("update" -> 2, "insert" -> 0), call("REFERENTIAL_SYNCHRONISE_METHOD", message + ("insertAndUpdate" -> JsTrue)))
    assertEquals(obj("code" -> "M1", "name" -> "remote"), call("METHOD_READ", obj("code" -> "M1")))
    assertEquals(JsString("ann"), (call("REFERENCIAL_SANDRE_CODE", obj("field" -> "METHOD")) \ "userName").get)
    // With no referential row for its field, nothing is written and the answer is 400.
    assertEquals(obj("error" -> 400), call("PARAMETER_GROUP_SYNCHRONISE", obj("field" -> "GROUP", "user" -> "ann")))
    assertEquals(arr(), call("PARAMETER_GROUP_ALL_READ"))
    // This message names field METHOD on the UNIT route and is expected to get 500. With no field
    // at all the answer is 400.
    assertEquals(obj("error" -> 500), call("REFERENTIAL_SYNCHRONISE_UNIT", message))
    assertEquals(obj("error" -> 400), call("REFERENTIAL_SYNCHRONISE_UNIT", obj("user" -> "ann")))
  }

  @Test def importFiles(): Unit = {
    call("CITY_CREATE", obj("code" -> "33063", "name" -> "old"))
    // The CSV has a header line and ";" separators. 33063 already exists and is updated; 75056 is
    // new and is inserted.
    assertEquals(obj("update" -> 1, "insert" -> 1), call("CITY_IMPORT_CSV", obj("content" -> "code;name\n33063;Bordeaux\n75056;Paris\n")))
    assertEquals(obj("code" -> "33063", "name" -> "Bordeaux"), call("CITY_READ", obj("code" -> "33063")))
    val xml = "<watersheds><watershed><id>4</id><name>Loire</name></watershed><watershed><id>5</id></watershed></watersheds>"
    // Both watersheds are new. The second has no name element and is still inserted.
    assertEquals(obj("update" -> 0, "insert" -> 2), call("WATERSHED_IMPORT_XML", obj("content" -> xml)))
    assertEquals(obj("id" -> 4, "name" -> "Loire"), call("WATERSHED_READ", obj("id" -> 4)))
    // An unclosed XML document, a CSV with no code column and a message with no content are all
    // refused with 400.
    assertEquals(obj("error" -> 400), call("REFERENTIAL_PARAMETER_IMPORT_XML", obj("content" -> "<parameters><p>")))
    assertEquals(obj("error" -> 400), call("REFERENTIAL_PARAMETER_IMPORT_CSV", obj("content" -> "name\nno code")))
    assertEquals(obj("error" -> 400), call("CITY_IMPORT_CSV", obj()))
  }
}
