import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.libs.json.Json.{arr, obj}
import Service._

class SynchroniseTest {
  @Before def clean(): Unit = reset()

  @Test def synchroniseWithTheReferential(): Unit = {
    insert("referential_sandre_code", obj("field" -> "METHOD"))
    call("METHOD_CREATE", obj("code" -> "M1", "name" -> "local"))
    val message = obj("field" -> "METHOD", "user" -> "ann")
    assertEquals(obj("update" -> 0, "insert" -> 1), call("REFERENTIAL_SYNCHRONISE_METHOD", message))
    assertEquals(obj("code" -> "M1", "name" -> "local"), call("METHOD_READ", obj("code" -> "M1")))
    assertEquals(obj("update" -> 2, "insert" -> 0), call("REFERENTIAL_SYNCHRONISE_METHOD", message + ("insertAndUpdate" -> JsTrue)))
    assertEquals(obj("code" -> "M1", "name" -> "remote"), call("METHOD_READ", obj("code" -> "M1")))
    assertEquals(JsString("ann"), (call("REFERENCIAL_SANDRE_CODE", obj("field" -> "METHOD")) \ "userName").get)
    // With no referential row for its field, the groups are written but the answer is 400.
    assertEquals(obj("error" -> 400), call("PARAMETER_GROUP_SYNCHRONISE", obj("field" -> "GROUP", "user" -> "ann")))
    assertEquals(arr(obj("code" -> "G1", "name" -> "Metals")), call("PARAMETER_GROUP_ALL_READ"))
    assertEquals(obj("error" -> 500), call("REFERENTIAL_SYNCHRONISE_UNIT", message))
    assertEquals(obj("error" -> 400), call("REFERENTIAL_SYNCHRONISE_UNIT", obj("user" -> "ann")))
  }

  @Test def importFiles(): Unit = {
    call("CITY_CREATE", obj("code" -> "33063", "name" -> "old"))
    assertEquals(obj("update" -> 1, "insert" -> 1), call("CITY_IMPORT_CSV", obj("content" -> "code;name\n33063;Bordeaux\n75056;Paris\n")))
    assertEquals(obj("code" -> "33063", "name" -> "Bordeaux"), call("CITY_READ", obj("code" -> "33063")))
    val xml = "<watersheds><watershed><id>4</id><name>Loire</name></watershed><watershed><id>5</id></watershed></watersheds>"
    assertEquals(obj("update" -> 0, "insert" -> 2), call("WATERSHED_IMPORT_XML", obj("content" -> xml)))
    assertEquals(obj("id" -> 4, "name" -> "Loire"), call("WATERSHED_READ", obj("id" -> 4)))
    assertEquals(obj("error" -> 400), call("REFERENTIAL_PARAMETER_IMPORT_XML", obj("content" -> "<parameters><p>")))
    assertEquals(obj("error" -> 400), call("REFERENTIAL_PARAMETER_IMPORT_CSV", obj("content" -> "name\nno code")))
    assertEquals(obj("error" -> 400), call("CITY_IMPORT_CSV", obj()))
  }
}
