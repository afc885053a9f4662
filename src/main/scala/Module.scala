/*
 * Guice module that creates the two referential controllers as eager singletons at startup.
 */
import com.google.inject.AbstractModule

class Module extends AbstractModule {

  override def configure() = {
    play.api.Logger.info("Init modules")

    bind(classOf[ReferencialController]).asEagerSingleton
    bind(classOf[ReferencialJobController]).asEagerSingleton

  }

}
