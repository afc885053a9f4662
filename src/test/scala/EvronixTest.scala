import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import fr.aquasys.utils.StationTypeUtil._
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import Service._

class EvronixTest {
  val lake = Json.obj("code" -> "E1", "name" -> "Lake")

  def link(stationType: String, id: Int, code: String = "E1") =
    Json.obj("referential" -> "evronix", "code" -> code, "stationType" -> stationType, "idStation" -> id, "x" -> 1.5, "projection" -> 16)

  @Before def clean(): Unit = reset()

  @Test def evronixReferential(): Unit = {
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0), call(EVRONIX_CREATE, lake))
    assertEquals(Json.obj("error" -> 409), call(EVRONIX_CREATE, lake))
    assertEquals(Json.obj("error" -> 404), call(EVRONIX_CREATE, Json.obj("name" -> "no code")))
    assertEquals(lake, call(EVRONIX_READ, Json.obj("code" -> "E1")))
    assertEquals(Json.obj("error" -> 204), call(EVRONIX_READ, Json.obj("code" -> "E9")))
    assertEquals(Json.obj("error" -> 400), call(EVRONIX_READ, Json.obj("id" -> "E1")))
    val pond = lake + ("name" -> JsString("Pond"))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), call(EVRONIX_UPDATE, Json.obj("code" -> "E1", "evronix" -> pond)))
    assertEquals(Json.obj("error" -> 404), call(EVRONIX_UPDATE, Json.obj("code" -> "E9", "evronix" -> pond)))
    assertEquals(Json.obj("error" -> 400), call(EVRONIX_UPDATE, pond))
    call(EVRONIX_CREATE, Json.obj("code" -> "E2"))
    assertEquals(Json.arr(pond, Json.obj("code" -> "E2")), call(EVRONIX_ALL_READ))
    assertEquals(JsNumber(2), call(EVRONIX_COUNT))

    // Usages: a station link and a state name E1.
    insert("station_link", link(QUALITY, 7))
    call(EVRONIX_STATES_CREATE, Json.obj("code" -> "E1", "state" -> 2))
    assertEquals(Json.obj("value" -> 2), call(EVRONIX_COUNT_DELETE, Json.obj("code" -> "E1")))
    assertEquals(Json.obj("value" -> 0), call(EVRONIX_COUNT_DELETE, Json.obj("code" -> "E2")))
    assertEquals(Json.obj("purge" -> 1), call(EVRONIX_PURGE))
    assertEquals(Json.obj("update" -> 2, "insert" -> 0, "delete" -> 0), call(EVRONIX_REPLACE, Json.obj("code" -> "E1", "newCode" -> "E2")))
    assertEquals(Json.obj("value" -> 2), call(EVRONIX_COUNT_DELETE, Json.obj("code" -> "E2")))
    assertEquals(Json.obj("error" -> 400), call(EVRONIX_REPLACE, Json.obj("code" -> "E1")))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call(EVRONIX_DELETE, Json.obj("code" -> "E1")))
    assertEquals(JsNumber(0), call(EVRONIX_COUNT))
  }

  @Test def stationsOfAnEvronix(): Unit = {
    insert("station_link", link(HYDROMETRY, 4), link(PIEZOMETRY, 2), link(QUALITY, 3), link(QUALITY, 9, "E2"))
    val station = Json.obj("x" -> 1.5, "projection" -> 16)
    assertEquals(Json.arr(station ++ Json.obj("id" -> 3, "stationType" -> 3), station ++ Json.obj("id" -> 2, "stationType" -> 1),
      station ++ Json.obj("id" -> 4, "stationType" -> 4)), call(EVRONIX_STATIONS_READ, Json.obj("code" -> "E1")))
    assertEquals(Json.obj("error" -> 404), call(EVRONIX_STATIONS_READ, Json.obj()))
  }

  @Test def synchroniseWithTheReferential(): Unit = {
    call(EVRONIX_CREATE, lake)
    call(EVRONIX_CREATE, Json.obj("code" -> "E3", "name" -> "Only here"))
    val message = Json.obj("field" -> "EVRONIX", "user" -> "admin")
    assertEquals(Json.obj("error" -> 400), call(REFERENTIAL_SYNCHRONISE_EVRONIX, message))
    insert("referential_sandre_code", Json.obj("field" -> "EVRONIX"))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0), call(REFERENTIAL_SYNCHRONISE_EVRONIX, message))
    assertEquals(lake, call(EVRONIX_READ, Json.obj("code" -> "E1")))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), call(REFERENTIAL_SYNCHRONISE_EVRONIX, message + ("insertAndUpdate" -> JsTrue)))
    assertEquals(Json.arr(lake + ("name" -> JsString("Lake of the referential")), Json.obj("code" -> "E3", "name" -> "Only here")),
      call(EVRONIX_ALL_READ))
    val stamp = call(REFERENCIAL_SANDRE_CODE, Json.obj("field" -> "EVRONIX"))
    assertEquals((JsString("3.1"), JsString("admin")), (stamp \ "version").get -> (stamp \ "userName").get)
    assertEquals(Json.obj("error" -> 400), call(REFERENTIAL_SYNCHRONISE_EVRONIX, Json.obj("field" -> "EVRONIX")))
  }

  @Test def evronixStates(): Unit = {
    val state = Json.obj("code" -> "E1", "state" -> 2.5, "name" -> "good")
    assertEquals(Json.obj("insert" -> 1), call(EVRONIX_STATES_CREATE, state))
    call(EVRONIX_STATES_CREATE, Json.obj("code" -> "E2", "state" -> 1))
    assertEquals(Json.obj("update" -> 1), call(EVRONIX_STATES_UPDATE, state + ("name" -> JsString("bad"))))
    assertEquals(Json.arr(state + ("name" -> JsString("bad"))), call(EVRONIX_STATES_READ, Json.obj("code" -> "E1")))
    assertEquals(Json.obj("delete" -> 0), call(EVRONIX_STATES_DELETE, Json.obj("code" -> "E1", "state" -> 1)))
    assertEquals(Json.obj("delete" -> 1), call(EVRONIX_STATES_DELETE, Json.obj("code" -> "E1", "state" -> 2.5)))
    assertEquals(Json.arr(), call(EVRONIX_STATES_READ, Json.obj("code" -> "E1")))
    assertEquals(Json.obj("error" -> 400), call(EVRONIX_STATES_DELETE, Json.obj("code" -> "E1", "state" -> "2.5")))
    assertEquals(Json.obj("error" -> 400), call(EVRONIX_STATES_CREATE, Json.obj("code" -> "E1")))
  }
}
