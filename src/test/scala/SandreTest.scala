import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.libs.json.Json.{arr, obj}
import Service._

class SandreTest {
  @Before def clean(): Unit = reset()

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
    assertEquals(lists.size, call("REFERENCIAL_SANDRE_CODE_ALL_READ").as[Seq[JsObject]].size)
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
    assertEquals(obj("error" -> 400), call("REFERENCIAL_SANDRE_CODE_ADD", obj("data" -> city)))
  }

  @Test def usedDepartments(): Unit = {
    Seq("33", "75", "69").foreach(d => call("SANDRE_CODE_ADD", obj("field" -> "DEPARTMENT", "code" -> d)))
    Seq("33063" -> "33", "33281" -> "33", "75056" -> "75").foreach { case (c, d) => call("CITY_CREATE", obj("code" -> c, "department" -> d)) }
    assertEquals(Seq("33", "75"), call("DEPARTMENT_USED_ALL_READ").as[Seq[JsObject]].map(d => (d \ "code").as[String]))
  }
}
