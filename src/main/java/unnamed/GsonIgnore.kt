package unnamed

/**
 * Same effect as GsonExclude.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.CLASS)
annotation class GsonIgnore
