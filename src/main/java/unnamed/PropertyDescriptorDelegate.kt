/*
 * Provides a PropertyDescriptor that forwards every call to a private PropertyDescriptorImpl built
 * once per instance. That inner descriptor belongs to the error class, has the special
 * error-property name and the error property type, and is open and public. The wrapper adds no
 * state of its own, so all answers reflect the inner descriptor's fixed setup.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor
import kotlin.reflect.jvm.internal.impl.types.error.ErrorEntity

class PropertyDescriptorDelegate() : PropertyDescriptor {
    /**
     * Built eagerly in the initializer, so every instance holds its own error descriptor; the
     * trailing false arguments are the remaining boolean flags of create.
     */
    private val delegate = PropertyDescriptorImpl.create(
        ErrorUtils.errorClass,
        Annotations.empty,
        Modality.OPEN,
        DescriptorVisibilities.PUBLIC,
        true,
        Name.special(ErrorEntity.ERROR_PROPERTY.debugText),
        CallableMemberDescriptor.Kind.DECLARATION,
        SourceElement.NO_SOURCE,
        false,
        false,
        false,
        false,
        false,
        false
    ).apply {
        // Sets the type right after creation so getType and getReturnType have a type to report;
        // it passes no type parameters, null for both receiver parameters and no context
        // receivers.
        setType(ErrorUtils.errorPropertyType, emptyList(), null, null, emptyList())
    }

    /**
     * Always NO_SOURCE, as passed to create.
     */
    override fun getSource(): SourceElement = delegate.source
    override fun isLateInit(): Boolean = delegate.isLateInit()
    /**
     * The result is a copy of the inner descriptor, not a new PropertyDescriptorDelegate.
     */
    override fun copy(
        owner: DeclarationDescriptor?,
        modality: Modality,
        visibility: DescriptorVisibility,
        kind: CallableMemberDescriptor.Kind,
        copyOverrides: Boolean
    ): CallableMemberDescriptor = delegate.copy(owner, modality, visibility, kind, copyOverrides)

    /**
     * Nothing in this class stores user data on the inner descriptor, so the result depends only
     * on what it holds by default.
     */
    override fun <V : Any?> getUserData(key: CallableDescriptor.UserDataKey<V>): V? = delegate.getUserData(key)

    override fun getBackingField(): FieldDescriptor? = delegate.getBackingField()
    override fun setOverriddenDescriptors(overriddenDescriptors: MutableCollection<out CallableMemberDescriptor>) =
        delegate.setOverriddenDescriptors(overriddenDescriptors)

    override fun isVar(): Boolean = delegate.isVar()
    override fun getExtensionReceiverParameter(): ReceiverParameterDescriptor? = delegate.getExtensionReceiverParameter()
    /**
     * Returns the inner descriptor, so getOriginal() is a different object from this wrapper and
     * identity checks against it fail.
     */
    override fun getOriginal(): PropertyDescriptor = delegate.getOriginal()
    override fun getContainingDeclaration(): DeclarationDescriptor = delegate.getContainingDeclaration()
    override fun getDispatchReceiverParameter(): ReceiverParameterDescriptor? = delegate.getDispatchReceiverParameter()
    /**
     * Like copy, any substituted result comes from the inner descriptor and does not wrap it.
     */
    override fun substitute(substitutor: TypeSubstitutor): PropertyDescriptor = delegate.substitute(substitutor)
    override fun getOverriddenDescriptors(): MutableCollection<out PropertyDescriptor> = delegate.getOverriddenDescriptors()
    override fun getValueParameters(): MutableList<ValueParameterDescriptor> = delegate.getValueParameters()
    override fun isExpect(): Boolean = delegate.isExpect()
    /**
     * Always Annotations.empty, as passed to create.
     */
    override fun getAnnotations(): Annotations = delegate.annotations
    override fun getGetter(): PropertyGetterDescriptor? = delegate.getter
    override fun getKind(): CallableMemberDescriptor.Kind = delegate.kind
    override fun getName(): Name = delegate.name
    /**
     * Reports the type set by setType in the initializer.
     */
    override fun getReturnType(): KotlinType? = delegate.returnType
    override fun getSetter(): PropertySetterDescriptor? = delegate.setter
    override fun getType(): KotlinType = delegate.type
    override fun getTypeParameters(): List<TypeParameterDescriptor> = delegate.typeParameters
    override fun getVisibility(): DescriptorVisibility = delegate.visibility
    override fun getModality(): Modality = delegate.getModality()
    override fun isConst(): Boolean = delegate.isConst
    override fun isExternal(): Boolean = delegate.isExternal
    override fun isActual(): Boolean = delegate.isActual()
    override fun hasStableParameterNames(): Boolean = delegate.hasStableParameterNames()
    override fun getCompileTimeInitializer(): BaseConstantValue<*>? = delegate.getCompileTimeInitializer()
    override fun getAccessors(): List<kotlin.reflect.jvm.internal.impl.descriptors.f> = delegate.getAccessors()
    override fun <R : Any?, D : Any?> accept(visitor: DeclarationDescriptorVisitor<R, D>?, data: D): R? =
        delegate.accept(visitor, data)

    override fun isSetterProjectedOut(): Boolean = delegate.isSetterProjectedOut()
    override fun getDelegateField(): FieldDescriptor? = delegate.getDelegateField()
    override fun getContextReceiverParameters(): List<ReceiverParameterDescriptor> =
        delegate.getContextReceiverParameters()
}
