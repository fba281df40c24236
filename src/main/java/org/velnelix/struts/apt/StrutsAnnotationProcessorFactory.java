/*
 * Plugs the annotation processor into apt: for every annotation in the org.velnelix.struts.anno
 * package, it returns a StrutsAnnotationProcessor bound to the given environment, and it accepts
 * no options.
 */
package org.velnelix.struts.apt;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class StrutsAnnotationProcessorFactory 
        implements AnnotationProcessorFactory {

    public AnnotationProcessor getProcessorFor(
            Set<AnnotationTypeDeclaration> annotationTypes, 
            AnnotationProcessorEnvironment env) {
        // The set of matched annotation types goes unused; the processor queries the environment
        // itself.
        return new StrutsAnnotationProcessor(env);
    }

    public Collection<String> supportedAnnotationTypes() {
        // The package wildcard makes apt hand over any annotation in that package.
        return Collections.unmodifiableCollection(
                Arrays.asList("org.velnelix.struts.anno.*"));
    }
    
    public Collection<String> supportedOptions() {
        return Collections.emptyList();
    }
}
