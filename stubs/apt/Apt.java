/*
 * Stand-in for the apt tool of JDK 5-7, which no JDK since 8 has and no registry serves. It is
 * not apt: it runs an apt AnnotationProcessorFactory inside the JDK's own javac (-proc:only) and
 * shows javac's elements to the factory's processor through the com.sun.mirror interfaces, as
 * far as this project's processor calls them.
 */
package apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.type.AnnotationType;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.util.SourcePosition;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import javax.tools.Diagnostic.Kind;

public class Apt {

    /**
     * Command line as apt's: -factory CLASS SOURCE...
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !"-factory".equals(args[0])) {
            System.err.println("usage: -factory CLASS SOURCE...");
            System.exit(2);
        }
        AnnotationProcessorFactory factory =
                (AnnotationProcessorFactory) Class.forName(args[1]).newInstance();
        System.exit(run(factory, null, Arrays.asList(args).subList(2, args.length)) ? 0 : 1);
    }

    /**
     * Runs the factory over the sources; javac's messages go to the listener, or to stderr when
     * it is null. Returns false when javac reports an error.
     */
    public static boolean run(AnnotationProcessorFactory factory,
            DiagnosticListener<? super JavaFileObject> listener, List<String> sources) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
        JavaCompiler.CompilationTask task = javac.getTask(null, files, listener,
                Arrays.asList("-proc:only", "-classpath", System.getProperty("java.class.path")),
                null, files.getJavaFileObjectsFromStrings(sources));
        task.setProcessors(Collections.singleton(new FactoryProcessor(factory)));
        return task.call();
    }

    /**
     * Hands javac's round to the factory's processor, as the environment and its messager.
     */
    private static class FactoryProcessor extends AbstractProcessor implements InvocationHandler {

        private final AnnotationProcessorFactory factory;

        private RoundEnvironment round;

        FactoryProcessor(AnnotationProcessorFactory factory) {
            this.factory = factory;
        }

        public Set<String> getSupportedAnnotationTypes() {
            return new HashSet<String>(factory.supportedAnnotationTypes());
        }

        public SourceVersion getSupportedSourceVersion() {
            return SourceVersion.latestSupported();
        }

        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
            if (annotations.isEmpty()) {
                return false;
            }
            this.round = round;
            Set<AnnotationTypeDeclaration> types = new HashSet<AnnotationTypeDeclaration>();
            for (TypeElement annotation : annotations) {
                types.add((AnnotationTypeDeclaration) mirror(annotation));
            }
            Object env = Proxy.newProxyInstance(Apt.class.getClassLoader(),
                    new Class<?>[] {AnnotationProcessorEnvironment.class, Messager.class}, this);
            factory.getProcessorFor(types, (AnnotationProcessorEnvironment) env).process();
            return true;
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("getTypeDeclaration")) {
                return mirror(processingEnv.getElementUtils().getTypeElement((String) args[0]));
            } else if (name.equals("getDeclarationsAnnotatedWith")) {
                return mirrors(round.getElementsAnnotatedWith((TypeElement) target(args[0])));
            } else if (name.equals("getMessager")) {
                return proxy;
            } else if (name.equals("printWarning") && args.length == 2) {
                processingEnv.getMessager().printMessage(Kind.WARNING, (String) args[1],
                        (Element) target(args[0]));
                return null;
            }
            // This stub answers only these four calls and throws UnsupportedOperationException for
            // the rest, such as getFiler, getOptions, printError or printWarning without a
            // position, all of which apt provides.
            throw new UnsupportedOperationException(name);
        }
    }

    /**
     * One of javac's elements, types, annotations or annotation values.
     */
    private static class Mirror implements InvocationHandler {

        private final Object target;

        Mirror(Object target) {
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("equals")) {
                return Proxy.isProxyClass(args[0].getClass()) && target.equals(target(args[0]));
            } else if (name.equals("hashCode")) {
                return target.hashCode();
            } else if (name.equals("toString")) {
                return target.toString();
            } else if (name.equals("getPosition")) {
                // The position is the same element behind a SourcePosition view and serves only as
                // the argument of printWarning; its file, line and column throw here, where apt
                // returns them.
                return Proxy.newProxyInstance(Apt.class.getClassLoader(),
                        new Class<?>[] {SourcePosition.class}, this);
            } else if (name.equals("getAnnotation")) {
                return ((Element) target).getAnnotation((Class<Annotation>) args[0]);
            } else if (name.equals("getAnnotationMirrors")) {
                return mirrors(((Element) target).getAnnotationMirrors());
            } else if (name.equals("getModifiers")) {
                Collection<Modifier> modifiers = new ArrayList<Modifier>();
                for (javax.lang.model.element.Modifier modifier : ((Element) target).getModifiers()) {
                    modifiers.add(Modifier.valueOf(modifier.name()));
                }
                return modifiers;
            } else if (name.equals("getSimpleName")) {
                return ((Element) target).getSimpleName().toString();
            } else if (name.equals("getQualifiedName")) {
                return ((TypeElement) target).getQualifiedName().toString();
            } else if (name.equals("getFields")) {
                return mirrors(ElementFilter.fieldsIn(((Element) target).getEnclosedElements()));
            } else if (name.equals("getType")) {
                return mirror(((Element) target).asType());
            } else if (name.equals("getConstantValue")) {
                return ((VariableElement) target).getConstantValue();
            } else if (name.equals("getDeclaration")) {
                return mirror(((DeclaredType) target).asElement());
            } else if (name.equals("getAnnotationType")) {
                return mirror(((AnnotationMirror) target).getAnnotationType());
            } else if (name.equals("getElementValues")) {
                Map<Object, Object> values = new LinkedHashMap<Object, Object>();
                for (Map.Entry<? extends ExecutableElement, ? extends javax.lang.model.element.AnnotationValue> entry
                        : ((AnnotationMirror) target).getElementValues().entrySet()) {
                    values.put(mirror(entry.getKey()), mirror(entry.getValue()));
                }
                return values;
            } else if (name.equals("getValue")) {
                Object value = ((javax.lang.model.element.AnnotationValue) target).getValue();
                // Only type values are wrapped; array values stay javac lists of javac values and
                // enum constants stay javac elements, whereas apt gives a Collection of its own
                // AnnotationValues and an EnumConstantDeclaration.
                return value instanceof TypeMirror ? mirror(value) : value;
            }
            // Any other declaration or type method, such as getMethods or getSuperclass, throws
            // here, though apt implements it.
            throw new UnsupportedOperationException(name);
        }
    }

    private static Object target(Object mirror) {
        return ((Mirror) Proxy.getInvocationHandler(mirror)).target;
    }

    private static List<Object> mirrors(Collection<?> targets) {
        List<Object> mirrors = new ArrayList<Object>();
        for (Object target : targets) {
            mirrors.add(mirror(target));
        }
        return mirrors;
    }

    /**
     * Wraps a javac object in the com.sun.mirror interface that apt gave for it.
     */
    private static Object mirror(Object target) {
        Class<?> type;
        if (target instanceof Element) {
            ElementKind kind = ((Element) target).getKind();
            // Every method becomes an AnnotationTypeElementDeclaration, enums fall under
            // ClassDeclaration and constructors or packages get a bare Declaration, where apt
            // gives MethodDeclaration, EnumDeclaration, ConstructorDeclaration and so on.
            type = kind == ElementKind.ANNOTATION_TYPE ? AnnotationTypeDeclaration.class
                    : kind.isClass() ? ClassDeclaration.class
                    : kind.isInterface() ? InterfaceDeclaration.class
                    : kind.isField() ? FieldDeclaration.class
                    : kind == ElementKind.METHOD ? AnnotationTypeElementDeclaration.class
                    : Declaration.class;
        } else if (target instanceof DeclaredType) {
            ElementKind kind = ((DeclaredType) target).asElement().getKind();
            type = kind == ElementKind.ANNOTATION_TYPE ? AnnotationType.class
                    : kind.isClass() ? ClassType.class : InterfaceType.class;
        } else if (target instanceof TypeMirror) {
            // Primitive, array and other non-declared types get only the base TypeMirror view,
            // unlike apt's PrimitiveType or ArrayType.
            type = com.sun.mirror.type.TypeMirror.class;
        } else if (target instanceof AnnotationMirror) {
            type = com.sun.mirror.declaration.AnnotationMirror.class;
        } else {
            type = AnnotationValue.class;
        }
        return Proxy.newProxyInstance(Apt.class.getClassLoader(), new Class<?>[] {type},
                new Mirror(target));
    }
}
