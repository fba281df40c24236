/*
 * Runs StrutsAnnotationProcessorFactory over one source file written at test time, through
 * Apt.run, and checks the diagnostics javac collects. The annotated class must pass without
 * remark, while @StrutsAction on an interface must draw exactly one warning.
 */
package org.velnelix.struts.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import apt.Apt;

public class StrutsAnnotationProcessorFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void warnsOnlyWhereStrutsActionIsNotOnAClass() throws Exception {
        File source = folder.newFile("LoginAction.java");
        FileWriter writer = new FileWriter(source);
        // The class, with a public and a package-private forward constant, must raise nothing; the
        // interface Marker on the last line is the only misplaced use.
        writer.write("import org.velnelix.struts.anno.*;\n"
                + "@StrutsAction(path = \"/login\",\n"
                + "        form = org.apache.struts.action.DynaActionForm.class)\n"
                + "public class LoginAction extends org.apache.struts.action.Action {\n"
                + "    @StrutsForward(path = \"/welcome.jsp\")\n"
                + "    public static final String SUCCESS = \"success\";\n"
                + "    @StrutsForward(path = \"/login.jsp\", redirect = true)\n"
                + "    static final String RETRY = \"retry\";\n"
                + "}\n"
                + "@StrutsAction(path = \"/marker\") interface Marker {}\n");
        writer.close();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();

        // A warning is no error, so run returns true; javac's messages go to the collector instead
        // of stderr.
        assertTrue(Apt.run(new StrutsAnnotationProcessorFactory(), diagnostics,
                Collections.singletonList(source.getPath())));
        assertEquals(1, diagnostics.getDiagnostics().size());
        Diagnostic<? extends JavaFileObject> warning = diagnostics.getDiagnostics().get(0);
        assertEquals(Diagnostic.Kind.WARNING, warning.getKind());
        assertEquals("Not allowed at this place", warning.getMessage(null));
        assertEquals(10, warning.getLineNumber());
    }
}
