/*
 * Answers resource requests that arrive as JSON messages. Each method validates the incoming
 * JsValue with one of the readers defined on the class. On success it calls ResourceDao and
 * serializes the outcome with Json to a string. On validation failure it returns an error JSON,
 * built inline or through ErrorUtil. Write operations report their counts under the keys update,
 * insert and delete.
 */
package resource.controller

import javax.inject.{Inject, Singleton}

import fr.aquasys.daeau.quality.itf.UserDao
import fr.aquasys.daeau.referentials.resource.domain.{Resource, ResourceInput}
import fr.aquasys.daeau.referentials.resource.itf.ResourceDao
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}
import util.ErrorUtil
import fr.aquasys.utils.CommonReadUtil

@Singleton
class ResourceController @Inject() (implicit resourceDao: ResourceDao,
                                    logUtil: LogUtil, userStationDao: UserStationDao, userDao: UserDao) {

  /**
   * Both "resource" and "user" are required, and the result is a (Resource, String) tuple that
   * updateResource destructures.
   */
  val resourceUpdateReads = (
    (JsPath \ "resource").read[Resource] and
      (JsPath \ "user").read[String]
    ).tupled

  val resourceInputReads = (JsPath \ "resource").read[ResourceInput]
  /**
   * The id is read as text; getResource and deleteResource convert it with toLong, which throws
   * NumberFormatException on non-numeric text, while getCountDelete passes the string through
   * unchanged.
   */
  val resourceReads = (JsPath \ "id").read[String]

  def getAll(message: JsValue) = {

    // userModuleReads yields a pair of strings; both are handed to getAllowedResourceIds, whose
    // ids restrict what getAll asks the DAO for.
    message.validate[(String, String)](CommonReadUtil.userModuleReads).fold(
      error => {
        logUtil.error("Error validate Json to get all resources :\n" + JsError.toJson(error).toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      validate => {
        Json.toJson(
          resourceDao.getAll(CommonReadUtil.getAllowedResourceIds(validate._1, validate._2))
        ).toString
      }
    )
  }

  def getResource(message: JsValue) = {

    message.validate[String](resourceReads).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't get Resource")
      },
      id => {
        resourceDao.getResource(id.toLong) match {
          case Some(resource) => Json.toJson(
            resource
          ).toString
          // A missing resource is logged at info level and answered with error code 404 instead of
          // an empty body.
          case None => logUtil.info("Resource not found " + id);
            Json.obj(
              "error" -> 404
            ).toString()
        }
      }
    )
  }

  def updateResource(message: JsValue) = {
    message.validate[(Resource, String)](resourceUpdateReads).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't get resource update input")
      },
      read => {
        val (resource, user) = read
        // The response keeps the same three-key shape as insert and delete, so the counts for the
        // other operations are fixed at 0.
        Json.obj(
          "update" -> resourceDao.update(resource, user),
          "insert" -> 0,
          "delete" -> 0
        ).toString()
      }
    )
  }

  def insertResource(message: JsValue) = {
    message.validate[ResourceInput](resourceInputReads).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't validate resource input " + error)
      },
      resource => {
        // The DAO returns the row count together with the new id, and both are echoed in the
        // response.
        val (result, id) = resourceDao.insert(resource)
        Json.obj(
          "update" -> 0,
          "insert" -> result,
          "delete" -> 0,
          "id" -> id
        ).toString()
      }
    )
  }

  def getCountDelete(message: JsValue) = {
    message.validate[String](resourceReads).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Error validate Json to get resource")
      },
      validate => {
        // The DAO count is wrapped under the single key "value".
        Json.obj(
          "value" -> resourceDao.getCountDelete(validate)
        ).toString()
      }
    )
  }

  def deleteResource(message: JsValue) = {
    message.validate[String](resourceReads).fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't get resource id")
      },
      id => {
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> resourceDao.delete(id.toLong)
        ).toString()
      }
    )
  }
}
