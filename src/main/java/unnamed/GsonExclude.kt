package unnamed

/**
 * Leaves the field, or every field of the class, out of createGson()'s JSON.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.CLASS)
annotation class GsonExclude
