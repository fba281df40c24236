/*
 * Reads StrutsAction and StrutsForward at compile time through the apt mirror API. process finds
 * every declaration carrying StrutsAction and warns on any that is not a class. For each class,
 * populateActionConfig copies the type, path, validate flag and form name into one ActionConfig
 * created for that process call, and populateForwardConfig adds a forward for each final String
 * constant annotated with StrutsForward. The form class is read through annotation mirrors because
 * getAnnotation yields no Class value at compile time.
 */
package org.velnelix.struts.apt;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.TypeMirror;
import com.sun.mirror.util.DeclarationFilter;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ForwardConfig;
import org.velnelix.struts.anno.StrutsAction;
import org.velnelix.struts.anno.StrutsForward;

public class StrutsAnnotationProcessor implements AnnotationProcessor {

    /**
     * Canonical name used to look up the annotation's type declaration in the apt environment.
     */
    private static final String ANNO_MAPPING =
            StrutsAction.class.getCanonicalName();
    /**
     * Element name matched against the simple names of the mirror's explicitly set elements.
     */
    private static final String ANNO_MAPPING_MTHD_FORM = "form";
    private final AnnotationProcessorEnvironment env;

    public StrutsAnnotationProcessor(AnnotationProcessorEnvironment env) {
        this.env = env;
    }

    public void process() {
        ActionConfig actionConfig = new ActionConfig();
        // The cast holds because StrutsAction is an annotation type.
        AnnotationTypeDeclaration mappingDecl =
                (AnnotationTypeDeclaration) env.getTypeDeclaration(ANNO_MAPPING);
        Collection<Declaration> declarations =
                env.getDeclarationsAnnotatedWith(mappingDecl);
        for (Declaration decl : declarations) {
            if (decl instanceof ClassDeclaration) {
                populateActionConfig((ClassDeclaration) decl, actionConfig);
            } else {
                env.getMessager().printWarning(decl.getPosition(),
                        "Not allowed at this place");
            }
        }
    }

    protected void populateActionConfig(ClassDeclaration annotatedClassDecl,
            ActionConfig actionConfig) {
        actionConfig.setType(annotatedClassDecl.getQualifiedName());

        StrutsAction mappingAnno =
                annotatedClassDecl.getAnnotation(StrutsAction.class);
        actionConfig.setPath(mappingAnno.path());
        actionConfig.setValidate(mappingAnno.validate());

        // only explicitly given values are visible, so form may be absent
        ClassType formClassType =
                (ClassType) getAnnotationMethodValue(annotatedClassDecl,
                StrutsAction.class,
                ANNO_MAPPING_MTHD_FORM);
        // When form is set, the action's form name is the form class's qualified name, e.g.
        // "app.LoginForm".
        if (formClassType != null) {
            actionConfig.setName(
                    formClassType.getDeclaration().getQualifiedName());
        }

        populateForwardConfig(annotatedClassDecl, actionConfig);
    }

    protected void populateForwardConfig(ClassDeclaration annotatedClassDecl,
            ActionConfig actionConfig) {
        DeclarationFilter declFilter = new ForwardAnnotationFilter();
        // Only fields that pass every check in ForwardAnnotationFilter become forwards.
        Collection<FieldDeclaration> decls =
                declFilter.filter(annotatedClassDecl.getFields());
        for (FieldDeclaration decl : decls) {
            ForwardConfig forwardConfig = new ForwardConfig();
            // Non-null because the filter keeps only fields with a compile-time constant value.
            forwardConfig.setName((String) decl.getConstantValue());
            forwardConfig.setPath(
                    (decl.getAnnotation(StrutsForward.class)).path());

            actionConfig.addForwardConfig(forwardConfig);
        }
    }

    private Object getAnnotationMethodValue(Declaration decl,
            Class<? extends Annotation> clazz, String method) {
        // Assumes decl carries the annotation; callers pass only declarations found through it.
        AnnotationMirror mirror = getAnnotationMirror(decl, clazz);
        for (Map.Entry<AnnotationTypeElementDeclaration, AnnotationValue> entry : mirror.getElementValues().entrySet()) {
            if (method.equals(entry.getKey().getSimpleName())) {
                return entry.getValue().getValue();
            }
        }
        return null;
    }

    private AnnotationMirror getAnnotationMirror(Declaration decl,
            Class<? extends Annotation> clazz) {
        String cname = clazz.getCanonicalName();
        // Matches by qualified name string because at compile time the annotation is known only as
        // a declaration, not as a loaded Class.
        for (AnnotationMirror mirror : decl.getAnnotationMirrors()) {
            String name = mirror.getAnnotationType().getDeclaration().getQualifiedName();
            if (cname.equals(name)) {
                return mirror;
            }
        }
        return null;
    }

    private class ForwardAnnotationFilter extends DeclarationFilter {

        /**
         * Accepts a field only if it has StrutsForward, is final, has type java.lang.String and
         * holds a constant value, so that its forward name is known while compiling.
         */
        public boolean matches(Declaration decl) {
            StrutsForward forwardAnno = decl.getAnnotation(StrutsForward.class);
            if (forwardAnno == null)
                return false;
            if (!decl.getModifiers().contains(Modifier.FINAL))
                return false;

            // The FieldDeclaration cast holds because the filter is applied only to getFields
            // results.
            TypeMirror fieldType = ((FieldDeclaration) decl).getType();
            if (!(fieldType instanceof ClassType))
                return false;
            String fieldTypeName =
                    ((ClassType) fieldType).getDeclaration().getQualifiedName();
            if (!String.class.getCanonicalName().equals(fieldTypeName)) {
                return false;
            }
            if (null == ((FieldDeclaration) decl).getConstantValue()) {
                return false;
            }

            return true;
        }
    }
}
