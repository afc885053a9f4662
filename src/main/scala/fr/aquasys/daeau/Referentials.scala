/*
 * Keeps referential data in JSON tables: evronix codes and their states, station links, users,
 * user resources, resources and agricultural tank types. Each DAO is a trait over JsonTable that
 * Guice binds to an Impl class, and the Impl names the table, its key field and, for some, the
 * UsedBy tables that refer to its keys. Input and remote records become model case classes before
 * they reach the table's insert, find, update and delete. getAllowedResourceIds in CommonReadUtil
 * asks UserDao and UserStationDao for the Option of ids that ResourceDao.getAll filters by.
 */
package fr.aquasys.daeau

import com.google.inject.ImplementedBy
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.CommonReadUtil._
import javax.inject.Inject
import play.api.db.Database
import play.api.libs.functional.syntax._
import play.api.libs.json._

package referentials.evronix {
  package domain {
    /**
     * The creation message: the code becomes the row key and the name is optional; toEvronix
     * copies both unchanged.
     */
    case class EvronixInput(code: String, name: Option[String])
    object EvronixInput {
      implicit val format = Json.format[EvronixInput]
      /**
       * Reads only the "code" field, so {"code":"A1","name":"x"} gives "A1".
       */
      val codeReads = CommonReadUtil.codeReads
    }

    // A record of the remote referential; EvroNixSandre() stands for a record that couldn't be had.
    case class EvroNixSandre(code: Option[String] = None, name: Option[String] = None)
    object EvroNixSandre {
      /**
       * Both fields are optional, so a remote record such as {} reads as EvroNixSandre().
       */
      implicit val evroNixFormat = Json.format[EvroNixSandre]
    }
  }

  package model {
    import domain.EvronixInput

    case class Evronix(code: String, name: Option[String])
    object Evronix {
      implicit val format = Json.format[Evronix]
      val codeRead = CommonReadUtil.codeReads
      /**
       * Reads an update as a pair: {"code":"A","evronix":{"code":"B"}} gives ("A", Evronix("B",
       * None)). The outer code and the record's code are read separately and may differ.
       */
      implicit val evronixUpdateRead: Reads[(String, Evronix)] = ((JsPath \ "code").read[String] and (JsPath \ "evronix").read[Evronix]).tupled
      /**
       * Reads "code" and "newCode", so {"code":"A","newCode":"B"} gives ("A","B").
       */
      implicit val replaceCodeRead: Reads[(String, String)] = replaceReads[String]("code")

      def toEvronix(input: EvronixInput) = Evronix(input.code, input.name)
    }

    /**
     * Several states may share one code, so a row is told apart by code and state together.
     */
    case class EvronixState(code: String, state: Double, name: Option[String])
    object EvronixState {
      implicit val format = Json.format[EvronixState]
    }
  }

  package itf {
    import domain.{EvroNixSandre, EvronixInput}
    import model.{Evronix, EvronixState}

    @ImplementedBy(classOf[EvronixDaoImpl])
    trait EvronixDao extends JsonTable[String, Evronix] {
      /**
       * Pairs the input's code with the Int that insert returns.
       */
      def create(input: EvronixInput): (String, Int) = (input.code, insert(Evronix.toEvronix(input)))

      // Records without a code are left out.
      def synchro(sandres: Seq[EvroNixSandre], insertAndUpdate: Boolean): (Int, Int) =
        // From [{code:"X",name:"n"},{name:"m"}] only Evronix("X",Some("n")) is written. The pair
        // comes from insertOrUpdate, which BaseController reads as (updated, inserted).
        insertOrUpdate(sandres.flatMap(s => s.code.map(Evronix(_, s.name))), insertAndUpdate)
    }
    /**
     * The UsedBy entries name the rows that hold an evronix code: station_link rows whose
     * referential is "evronix", and evronix_state rows.
     */
    class EvronixDaoImpl @Inject()(db: Database) extends JsonTable[String, Evronix](db, "evronix", "code",
      UsedBy("station_link", "code", Json.obj("referential" -> "evronix")), UsedBy("evronix_state", "code")) with EvronixDao

    @ImplementedBy(classOf[EvronixStateDaoImpl])
    trait EvronixStateDao extends JsonTable[String, EvronixState] {
      /**
       * getStates finds every state of a code through key(code), so update and delete, which act
       * on one row, filter on code and state together.
       */
      private def stateKey(code: String, state: Double) = Json.obj("code" -> code, "state" -> state)

      def getStates(code: String): Seq[EvronixState] = find(key(code))

      /**
       * Inserts the row exactly as given, with its code and state, rather than going through the
       * table's own create.
       */
      override def create(state: EvronixState): Int = insert(state)

      override def update(state: EvronixState): Int = updateWhere(stateKey(state.code, state.state), state)

      def delete(code: String, state: Double): Int = deleteWhere(stateKey(code, state))
    }
    class EvronixStateDaoImpl @Inject()(db: Database) extends JsonTable[String, EvronixState](db, "evronix_state", "code") with EvronixStateDao
  }
}

package station.links {
  // A station of a type linked to the referential row of that code.
  case class StationLink(referential: String, code: JsValue, stationType: String, idStation: Int, x: Option[Double], y: Option[Double], projection: Option[Int])
  object StationLink {
    implicit val format = Json.format[StationLink]
  }

  package evronix {
    import fr.aquasys.daeau.quality.domain.output.StationOutput
    import fr.aquasys.daeau.quality.domain.output.StationOutput.toStationOutput
    import fr.aquasys.utils.StationTypeUtil

    @ImplementedBy(classOf[StationEvronixDaoImpl])
    trait StationEvronixDao extends JsonTable[Int, StationLink] {
      /**
       * The referential, station type and code must all match, and code is JSON so that string and
       * numeric codes can both be looked up.
       */
      def getAllWithCode(referential: String, stationType: String, code: JsValue): Seq[StationLink] =
        find(Json.obj("referential" -> referential, "stationType" -> stationType, "code" -> code))

      /**
       * The quality, piezometry and hydrometry stations linked to the code of a referential.
       */
      def getStations(referential: String, code: JsValue): Seq[StationOutput] = {
        // Each list passes its own fixed type number to toStationOutput, so stations keep their
        // kind once the lists are merged.
        val qualitometerList = getAllWithCode(referential, StationTypeUtil.QUALITY, code)
          .map(w => toStationOutput(w.idStation, 3, w.x, w.y, w.projection))
        val piezometerList = getAllWithCode(referential, StationTypeUtil.PIEZOMETRY, code)
          .map(w => toStationOutput(w.idStation, 1, w.x, w.y, w.projection))
        val hydroList = getAllWithCode(referential, StationTypeUtil.HYDROMETRY, code)
          .map(w => toStationOutput(w.idStation, 4, w.x, w.y, w.projection))
        // Stations are listed quality first, then piezometry, then hydrometry, without removing
        // duplicates. With no links, the answer is an empty JSON array.
        qualitometerList ++ piezometerList ++ hydroList
      }
    }
    class StationEvronixDaoImpl @Inject()(db: Database) extends JsonTable[Int, StationLink](db, "station_link", "idStation") with StationEvronixDao
  }
}

package quality {
  package domain.output {
    /**
     * Only a Writes is declared, so this type is used for answers; Json.writes leaves out None
     * coordinates and projection.
     */
    case class StationOutput(id: Int, stationType: Int, x: Option[Double], y: Option[Double], projection: Option[Int])
    object StationOutput {
      implicit val stationOutputWrites = Json.writes[StationOutput]

      def toStationOutput(id: Int, stationType: Int, x: Option[Double], y: Option[Double], projection: Option[Int]) =
        StationOutput(id, stationType, x, y, projection)
    }
  }

  package itf {
    @ImplementedBy(classOf[UserDaoImpl])
    trait UserDao extends JsonTable[String, JsObject] {
      /**
       * True only when a row has this login and admin set to true; an unknown login gives false.
       */
      def isAdmin(login: String): Boolean = find(Json.obj("login" -> login, "admin" -> true)).nonEmpty
    }
    class UserDaoImpl @Inject()(db: Database) extends JsonTable[String, JsObject](db, "users", "login") with UserDao
  }
}

package user.itf {
  // The resources that a user may see in a module: rows {login, module, id}.
  @ImplementedBy(classOf[UserStationDaoImpl])
  trait UserStationDao extends JsonTable[String, JsObject] {
    def getResourceIds(login: String, module: String): Seq[Long] =
      // A row whose "id" is missing or not a number makes as[Long] throw.
      find(Json.obj("login" -> login, "module" -> module)).map(row => (row \ "id").as[Long])
  }
  class UserStationDaoImpl @Inject()(db: Database) extends JsonTable[String, JsObject](db, "user_station", "login") with UserStationDao
}

package referentials.resource {
  package domain {
    case class Resource(id: Option[Long], name: Option[String])
    object Resource {
      implicit val format = Json.format[Resource]
    }

    case class ResourceInput(name: Option[String])
    object ResourceInput {
      implicit val resourceInputWrites = Json.format[ResourceInput]
    }
  }

  package itf {
    import domain.{Resource, ResourceInput}

    /**
     * getAll keeps the resources whose id is in the list and compares a missing id as 0L. For
     * example, Some(Seq(2,5)) over resources 2 and 3 keeps only 2.
     */
    @ImplementedBy(classOf[ResourceDaoImpl])
    trait ResourceDao extends JsonTable[Long, Resource] {
      // None gives every resource.
      def getAll(ids: Option[Seq[Long]]): Seq[Resource] = find(Json.obj()).filter(r => ids.forall(_.contains(r.id.getOrElse(0L))))

      def getResource(id: Long): Option[Resource] = get(id)

      def update(resource: Resource, user: String): Int = update(resource)

      /**
       * Reports one insertion and the key that create assigns, widened to Long.
       */
      def insert(input: ResourceInput): (Int, Long) = (1, create(Resource(None, input.name)).toLong)

      /**
       * The key arrives as text: "12" becomes 12L, and text that isn't a number makes toLong throw
       * NumberFormatException.
       */
      def getCountDelete(id: String): Int = getCountDelete(id.toLong)
    }
    class ResourceDaoImpl @Inject()(db: Database) extends JsonTable[Long, Resource](db, "resource", "id", UsedBy("user_station", "id")) with ResourceDao
  }
}

package agri_mobile.referencial.tank {
  case class AgriTanksType(id: Option[Int], name: Option[String])
  object AgriTanksType {
    implicit val accessibilitesWrites = Json.format[AgriTanksType]
  }

  case class AgriTanksTypeInput(name: Option[String])
  object AgriTanksTypeInput {
    implicit val accessibilitesWrites = Json.format[AgriTanksTypeInput]
  }

  @ImplementedBy(classOf[AgriTankDaoImpl])
  trait AgriTankDao extends JsonTable[Int, AgriTanksType] {
    def getAgriTanksType(id: Int): Option[AgriTanksType] = get(id)

    def getAllAgriTanksTypes: Seq[AgriTanksType] = getAll

    /**
     * The id argument replaces any id in the body, so the record sent always carries it.
     */
    def updateAgriTanksType(id: Int, tanksType: AgriTanksType, user: String): Int = update(tanksType.copy(id = Some(id)))

    def deleteAgriTanksType(id: Int): Int = delete(id)

    /**
     * Only the name is kept and the id is None, so the table keyed on "id" assigns the key that
     * create returns.
     */
    def createAgriTanksType(tanksType: AgriTanksTypeInput, user: String): Int = create(AgriTanksType(None, tanksType.name))
  }
  class AgriTankDaoImpl @Inject()(db: Database) extends JsonTable[Int, AgriTanksType](db, "agri_tanks_type", "id") with AgriTankDao
}
