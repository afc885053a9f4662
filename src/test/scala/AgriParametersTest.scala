/*
 * Sends messages to the agricultural referential handlers by routing key through call and checks
 * their JSON answers. Each test starts from reset(), so the created ids run 1, 2, 3. The tests
 * cover filtering by territory, matrix and parent, culture family links and ventilations, global
 * parameters per user, and parameter types, selections, groups and usage counts.
 */
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.libs.json.Json.{arr, obj}
import Service._

class AgriParametersTest {
  @Before def clean(): Unit = reset()

  @Test def byTerritoryMatrixAndParent(): Unit = {
    Seq("CULTURE_", "ZONE_", "MODE_CONDUITE_").foreach { p =>
      Seq(1, 2, 1).foreach(territory => call(p + "CREATE", obj("territory" -> territory)))
      // Rows 1 and 3 were created with territory 1, so reading territory 1 gives ids 1 and 3.
      assertEquals(p, Seq(1, 3), ids(p + "TERRITORY_READ", obj("id" -> 1)))
    }
    call("INDICATEURS_CREATE", obj("matrice" -> 4))
    // Indicators answer this key by their matrice, so id 4 finds the row created with matrice 4.
    assertEquals(arr(obj("matrice" -> 4, "id" -> 1)), call("INDICATEURS_TERRITORY_READ", obj("id" -> 4)))
    call("MODE_CONDUITE_CREATE", obj("parent" -> 1))
    // The mode created with parent 1 is the fourth, and the answer lists only ids 1, 2 and 3.
    assertEquals(Seq(1, 2, 3), ids("MODE_CONDUITE_PARENTS_READ"))
  }

  @Test def familyCulturesAndVentilations(): Unit = {
    Seq("wheat", "corn").foreach(name => call("CULTURE_CREATE", obj("name" -> name)))
    // Linking cultures 1 and 2 to family 1 reports two updates.
    assertEquals(obj("update" -> 2), call("CULTURE_FAMILY_UPDATE_CULTURES", obj("id" -> 1, "cultures" -> Seq(1, 2), "user" -> "u")))
    // Linking only culture 2 afterwards reports one.
    assertEquals(obj("update" -> 1), call("CULTURE_FAMILY_UPDATE_CULTURES", obj("id" -> 1, "cultures" -> Seq(2), "user" -> "u")))
    assertEquals(obj("purge" -> 1), call("CULTURE_PURGE"))
    val ventilations = Seq(obj("culture" -> 2, "rate" -> 0.4), obj("culture" -> 2, "rate" -> 0.6))
    assertEquals(obj("insert" -> 2), call("CULTURE_VENTILATION_CREATE", obj("ventilations" -> ventilations)))
    assertEquals(Json.toJson(ventilations), call("CULTURE_VENTILATION_ALL_READ"))
    // A bare array instead of an object holding "ventilations" fails to read, so the answer is
    // error 400.
    assertEquals(obj("error" -> 400), call("CULTURE_VENTILATION_CREATE", arr()))
  }

  @Test def globalParameters(): Unit = {
    val theme = obj("parameter" -> "THEME", "value" -> "dark", "user" -> "ann")
    assertEquals(obj("insert" -> 1), call("GLOBAL_PARAMETER_CREATE", theme))
    // The + operator replaces the value field, so the same parameter and user now hold "light".
    assertEquals(obj("update" -> 1), call("GLOBAL_PARAMETER_UPDATE", theme + ("value" -> JsString("light"))))
    // Stored rows carry the user under "login", not "user".
    val stored = obj("parameter" -> "THEME", "value" -> "light", "login" -> "ann")
    assertEquals(stored, call("GLOBAL_PARAMETER_READ", obj("parameter" -> "THEME")))
    assertEquals(arr(stored), call("GLOBAL_PARAMETER_ALL_READ", obj("user" -> "ann")))
    // After the delete, both read and update answer 404.
    assertEquals(obj("delete" -> 1), call("GLOBAL_PARAMETER_DELETE", theme))
    assertEquals(obj("error" -> 404), call("GLOBAL_PARAMETER_READ", obj("parameter" -> "THEME")))
    assertEquals(obj("error" -> 404), call("GLOBAL_PARAMETER_UPDATE", theme))
  }

  @Test def parameterSelectionsGroupsAndTypes(): Unit = {
    Seq("P1" -> "INSTALLATION", "P2" -> "CALCULATED").foreach { case (code, kind) => call("PARAMETER_CREATE", obj("code" -> code, "typeParam" -> kind)) }
    assertEquals(arr(obj("code" -> "P1", "typeParam" -> "INSTALLATION")), call("INSTALLATION_PARAMETER_ALL_READ"))
    assertEquals(arr(obj("code" -> "P2", "typeParam" -> "CALCULATED")), call("PARAMETER_CALCULATE_ALL_READ"))
    assertEquals(obj("insert" -> 1, "id" -> 1), call("PARAMETER_SELECTION_CREATE", obj("name" -> "s", "parameters" -> Seq("P1", "P2"))))
    assertEquals(arr(obj("id" -> 1, "name" -> "s", "parameters" -> Seq("P1", "P2"))), call("PARAMETER_SELECTION_ALL_READ"))
    insert("parameter_group", obj("code" -> "G1"))
    insert("parameter_group_link", obj("groupCode" -> "G1", "parameterCode" -> "P1"))
    // usages counts the links of group G1, which is one.
    assertEquals(arr(obj("code" -> "G1", "usages" -> 1)), call("PARAMETER_GROUP_USAGES_ALL_READ"))
    assertEquals(arr(obj("groupCode" -> "G1", "parameterCode" -> "P1")), call("PARAMETER_GROUP_LINK_ALL_READ"))
    // P1 appears in the selection and in one group link, and the count is 2.
    assertEquals(obj("value" -> 2), call("PARAMETER_COUNT_DELETE", obj("code" -> "P1")))
    // A selection without parameters fails to read.
    assertEquals(obj("error" -> 400), call("PARAMETER_SELECTION_CREATE", obj("name" -> "s")))
  }
}
