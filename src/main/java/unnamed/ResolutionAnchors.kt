/*
 * Finds a module's resolution anchor through the capability stored under anchorKey, or returns
 * null when that capability is absent.
 */
package unnamed

@JvmField
val anchorKey = CapabilityKey<ResolutionAnchorProvider>("ResolutionAnchorProvider")

fun ModuleDescriptor.resolveAnchor(): ModuleDescriptor? {
    return this.getCapability(anchorKey)?.getResolutionAnchor(this)
}
