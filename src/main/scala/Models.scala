/*
 * JSON models and readers for the referentials, plus the table of referential Sandre codes, whose
 * stamp runs a synchronisation and then records its version, time and user.
 */
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.JsonTable
import fr.aquasys.utils.CommonReadUtil._
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.functional.syntax._
import play.api.libs.json._

package city.model {
  case class CityFile(content: String)
  object CityFile { implicit val format = Json.format[CityFile] }
}

package watershed.model {
  case class WatershedFile(content: String)
  object WatershedFile { implicit val format = Json.format[WatershedFile] }
}

package parameter.model {
  case class ParameterFile(content: String)
  object ParameterFile { implicit val format = Json.format[ParameterFile] }
}

package device.model {
  object Device { val codeRead = codeReads }
}

package hydrographicEntity.model {
  case class HydrographicEntity(code: String, name: Option[String])
  object HydrographicEntity {
    implicit val format = Json.format[HydrographicEntity]
    val codeRead = codeReads
  }
}

package location.model {
  case class Location(address: String, x: Option[Double], y: Option[Double])
  object Location { implicit val formatLocation = Json.format[Location] }
}

package unit.model {
  case class Unit(code: String, name: Option[String])
  object Unit {
    implicit val format = Json.format[Unit]
    val codeRead = codeReads
    val replaceCodeRead = replaceReads[String]("code")
  }

  object UnitInput {
    /**
     * Reads the unit from the unit field of an update message.
     */
    val readUpdateUnit = (JsPath \ "unit").read[Unit]
  }
}

package sandre {
  package model {
    // The version of a referential and who last synchronised it, when.
    case class ReferentialSandreCode(field: String, version: Option[String], lastSandreUpdate: Option[DateTime], userName: Option[String])
    object ReferentialSandreCode {
      /**
       * Joda date format made implicit so that the derived format can read and write
       * lastSandreUpdate.
       */
      implicit val dateFormat = Format(Reads.DefaultJodaDateReads, Writes.DefaultJodaDateWrites)
      implicit val format = Json.format[ReferentialSandreCode]
      val fieldReads = (JsPath \ "field").read[String]
      /**
       * Reads the field, the requesting user and an optional insertAndUpdate flag as a tuple.
       */
      implicit val fieldUserReads: Reads[(String, String, Option[Boolean])] =
        (fieldReads and (JsPath \ "user").read[String] and (JsPath \ "insertAndUpdate").readNullable[Boolean]).tupled
    }
  }

  package dao {
    import model.ReferentialSandreCode

    /**
     * Guice binds the trait to ReferentialSandreCodeDaoImpl when no other binding is given.
     */
    @ImplementedBy(classOf[ReferentialSandreCodeDaoImpl])
    trait ReferentialSandreCodeDao extends JsonTable[String, ReferentialSandreCode] {
      // Runs the synchronisation, then stamps the referential with version "3.1", the current time
      // and the requesting user; None, with nothing run, when the field has no row.
      def stamp[R](field: String, user: String)(synchronise: => R): Option[R] =
        // If synchronise throws, the update is skipped and the exception passes out of stamp.
        get(field).map { ref =>
          val result = synchronise
          // The update matches the row by its field, the table's key.
          update(ref.copy(version = Some("3.1"), lastSandreUpdate = Some(new DateTime), userName = Some(user)))
          result
        }
    }
    /**
     * Keeps the rows of referential_sandre_code, keyed by field.
     */
    class ReferentialSandreCodeDaoImpl @Inject()(db: Database)
      extends JsonTable[String, ReferentialSandreCode](db, "referential_sandre_code", "field") with ReferentialSandreCodeDao
  }
}
