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
  val deletesMany = Set("CULTURE_", "CULTURE_FAMILY_", "ZONE_", "MODE_CONDUITE_", "INDICATEURS_")

  def wrap(route: String, doc: JsObject) = route match {
    case "AQUIFER_CREATE" | "AQUIFER_UPDATE" => obj("aquifer" -> doc)
    case "UNIT_UPDATE" => obj("unit" -> doc)
    case _ => doc
  }

  @Test def createReadListCountUpdateDelete(): Unit = referentials.foreach { case (p, code, readBy) =>
    val doc = obj("name" -> "a") ++ (if (code == JsNull) obj() else obj("code" -> code))
    val created = call(p + "CREATE", wrap(p + "CREATE", doc))
    assertEquals(p, JsNumber(1), (created \ "insert").get)
    val stored = doc ++ (created \ "id").asOpt[JsValue].fold(obj())(id => obj("id" -> id))
    val read = obj(readBy -> (stored \ readBy).get)
    assertEquals(p, stored, call(p + "READ", read))
    assertEquals(p, arr(stored), call(p + "ALL_READ", obj()))
    Seq("COUNT", "COUNT_READ").map(p + _).filter(routes.contains).foreach(count => assertEquals(p, JsNumber(1), call(count)))
    val updated = stored + ("name" -> JsString("b"))
    assertEquals(p, obj("update" -> 1), call(p + "UPDATE", wrap(p + "UPDATE", updated)))
    assertEquals(p, updated, call(p + "READ", read))
    if (routes.contains(p + "DELETE")) {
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
    assertEquals(obj("value" -> 2), call("CITY_COUNT_DELETE", obj("code" -> "33063")))
    assertEquals(obj("purge" -> 1), call("CITY_PURGE"))
    assertEquals(obj("update" -> 2), call("CITY_REPLACE", obj("code" -> "33063", "newCode" -> "75056")))
    assertEquals(obj("value" -> 3), call("CITY_COUNT_DELETE", obj("code" -> "75056")))
    assertEquals(obj("purge" -> 1), call("CITY_PURGE"))

    // Integer keys: a contact named by a group.
    insert("contact_group_member", obj("groupId" -> 1, "contactId" -> 1))
    assertEquals(obj("update" -> 1), call("CONTACT_REPLACE", obj("id" -> 1, "newId" -> 2)))
    assertEquals(obj("value" -> 1), call("CONTACT_COUNT_DELETE", obj("id" -> 2)))
    assertEquals(obj("purge" -> 1), call("CONTACT_PURGE"))
    assertEquals(arr(obj("id" -> 2, "cityCode" -> "75056")), call("CONTACT_ALL_READ"))
  }

  @Test def errorsAndIdLists(): Unit = {
    Seq("a", "b", "c").foreach(name => call("ZONE_CREATE", obj("name" -> name)))
    assertEquals(arr(obj("id" -> 3, "name" -> "c"), obj("id" -> 1, "name" -> "a")), call("ZONE_ALL_READ", obj("ids" -> Seq(3, 1))))
    assertEquals(obj("delete" -> 2), call("ZONE_DELETE", arr(1, 2)))
    assertEquals(obj("error" -> 400), call("ZONE_DELETE", obj("ids" -> Seq(3))))
    call("METHOD_CREATE", obj("code" -> "M1"))
    assertEquals(obj("error" -> 409), call("METHOD_CREATE", obj("code" -> "M1")))
    assertEquals(obj("error" -> 400), call("METHOD_CREATE", obj("name" -> "no code")))
    assertEquals(obj("error" -> 404), call("METHOD_UPDATE", obj("code" -> "M2")))
    assertEquals(obj("error" -> 400), call("METHOD_READ", obj("id" -> "M1")))
    assertEquals(obj("error" -> 400), call("UNIT_UPDATE", obj("code" -> "U1")))
    insert("hydrographic_entity", obj("code" -> "H1"))
    assertEquals(obj("code" -> "H1"), call("HYDROGRAPHIC_ENTITY_READ", obj("code" -> "H1")))
    assertEquals(arr(obj("code" -> "H1")), call("HYDROGRAPHIC_ENTITY_ALL_READ"))
  }
}
