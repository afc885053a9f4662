package fr.aquasys.utils

import fr.aquasys.daeau.quality.itf.UserDao
import fr.aquasys.daeau.user.itf.UserStationDao
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val codeReads: Reads[String] = (JsPath \ "code").read[String]
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  val userReads: Reads[String] = (JsPath \ "user").read[String]
  val userModuleReads: Reads[(String, String)] = ((JsPath \ "user").read[String] and (JsPath \ "module").read[String]).tupled
  // No "ids" reads as an empty list.
  val idsReads: Reads[Seq[Int]] = (JsPath \ "ids").readNullable[Seq[Int]].map(_.getOrElse(Nil))

  /**
   * The key to replace under field, the new one under "new" + Field.
   */
  def replaceReads[K: Reads](field: String): Reads[(K, K)] = ((JsPath \ field).read[K] and (JsPath \ ("new" + field.capitalize)).read[K]).tupled

  /**
   * None for an administrator, who may see every resource; else the ids of the user's resources in that module.
   */
  def getAllowedResourceIds(user: String, module: String)(implicit userDao: UserDao, userStationDao: UserStationDao): Option[Seq[Long]] =
    if (userDao.isAdmin(user)) None else Some(userStationDao.getResourceIds(user, module))
}

object StationTypeUtil {
  val QUALITY = "quality"
  val PIEZOMETRY = "piezometry"
  val HYDROMETRY = "hydrometry"
  val PLUVIOMETRY = "pluviometry"
}
