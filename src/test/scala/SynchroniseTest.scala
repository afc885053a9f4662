import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import Service._

class SynchroniseTest {
  @Before def clean(): Unit = reset()

  @Test def synchroniseWithTheReferential(): Unit = {
    insert("referential_sandre_code", Json.obj("field" -> "METHOD"))
    call("METHOD_CREATE", Json.obj("code" -> "M1", "name" -> "local"))
    val message = Json.obj("field" -> "METHOD", "user" -> "ann")
    assertEquals(Json.obj("update" -> 0, "insert" -> 1), call("REFERENTIAL_SYNCHRONISE_METHOD", message))
    assertEquals(Json.obj("code" -> "M1", "name" -> "local"), call("METHOD_READ", Json.obj("code" -> "M1")))
    assertEquals(Json.obj("update" -> 2, "insert" -> 0), call("REFERENTIAL_SYNCHRONISE_METHOD", message + ("insertAndUpdate" -> JsTrue)))
    assertEquals(Json.obj("code" -> "M1", "name" -> "remote"), call("METHOD_READ", Json.obj("code" -> "M1")))
    assertEquals(JsString("ann"), (call("REFERENCIAL_SANDRE_CODE", Json.obj("field" -> "METHOD")) \ "userName").get)
    // With no referential row for its field, the groups are written but the answer is 400.
    assertEquals(Json.obj("error" -> 400), call("PARAMETER_GROUP_SYNCHRONISE", Json.obj("field" -> "GROUP", "user" -> "ann")))
    assertEquals(Json.arr(Json.obj("code" -> "G1", "name" -> "Metals")), call("PARAMETER_GROUP_ALL_READ"))
    assertEquals(Json.obj("error" -> 500), call("REFERENTIAL_SYNCHRONISE_UNIT", message))
    assertEquals(Json.obj("error" -> 400), call("REFERENTIAL_SYNCHRONISE_UNIT", Json.obj("user" -> "ann")))
  }

  @Test def importFiles(): Unit = {
    call("CITY_CREATE", Json.obj("code" -> "33063", "name" -> "old"))
    assertEquals(Json.obj("update" -> 1, "insert" -> 1), call("CITY_IMPORT_CSV", Json.obj("content" -> "code;name\n33063;Bordeaux\n75056;Paris\n")))
    assertEquals(Json.obj("code" -> "33063", "name" -> "Bordeaux"), call("CITY_READ", Json.obj("code" -> "33063")))
    val xml = "<watersheds><watershed><id>4</id><name>Loire</name></watershed><watershed><id>5</id></watershed></watersheds>"
    assertEquals(Json.obj("update" -> 0, "insert" -> 2), call("WATERSHED_IMPORT_XML", Json.obj("content" -> xml)))
    assertEquals(Json.obj("id" -> 4, "name" -> "Loire"), call("WATERSHED_READ", Json.obj("id" -> 4)))
    assertEquals(Json.obj("error" -> 400), call("REFERENTIAL_PARAMETER_IMPORT_XML", Json.obj("content" -> "<parameters><p>")))
    assertEquals(Json.obj("error" -> 400), call("REFERENTIAL_PARAMETER_IMPORT_CSV", Json.obj("content" -> "name\nno code")))
    assertEquals(Json.obj("error" -> 400), call("CITY_IMPORT_CSV", Json.obj()))
  }
}
