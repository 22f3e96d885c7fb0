/*
 * Wraps a Java annotation as a source element that reports no source file.
 */
package unnamed

import java.lang.annotation.Annotation

class AnnotationSource(val annotation: Annotation) : SourceElement {
    override fun getSource(): SourceFile = SourceFile.NO_SOURCE_FILE
}
