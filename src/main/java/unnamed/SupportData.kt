package unnamed

/**
 * Extra details that a support mail records beside its subject and footer.
 */
class SupportData
