package org.velnelix.struts.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Lists the classes whose class files lie under a directory.
 * 
 */
public class ClassScaner {

    private final String directory;

    private final ClassLoader loader;

    private final String startPackage;

    /**
     * @param directory root folder of the class files
     * @param loader loads the classes found
     * @param startPackage package to start from; "" is the root folder
     */
    public ClassScaner(String directory, ClassLoader loader,
            String startPackage) {
        this.directory = directory;
        this.loader = loader;
        this.startPackage = startPackage;
    }

    /**
     * Lists the classes of the starting package and its sub-packages.
     * @param filter accepts the names to load and the classes to keep
     * @return the classes that the filter accepts
     * @throws ClassNotFoundException if a class cannot be loaded
     */
    public Collection<Class<?>> list(ClassFilter filter)
            throws ClassNotFoundException {
        Collection<Class<?>> classes = new ArrayList<Class<?>>();
        // Package dots become folders: "org.example" under "/classes" is the folder
        // "/classes/org/example".
        File folder = new File(directory,
                startPackage.replace('.', File.separatorChar));
        // The trailing dot lets names join as "org.example.Foo"; the root package gets no prefix,
        // giving just "Foo".
        String prefix = startPackage.length() == 0 ? "" : startPackage + ".";
        scan(folder, prefix, filter, classes);
        return classes;
    }

    private void scan(File folder, String prefix, ClassFilter filter,
            Collection<Class<?>> classes) throws ClassNotFoundException {
        File[] files = folder.listFiles();
        // A missing or unreadable folder gives null here, so an absent start package yields an
        // empty list rather than an error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                scan(file, prefix + name + ".", filter, classes);
            } else if (name.endsWith(".class")) {
                // "Outer$NestedForm.class" gives "Outer$NestedForm", the binary name that
                // loadClass expects.
                String className = prefix
                        + name.substring(0, name.length() - ".class".length());
                // Names are tested first, so a class the filter rejects is never loaded.
                if (filter.nameMatches(className)) {
                    // A class the loader cannot find throws and ends the whole listing, and the
                    // classes already found are lost.
                    Class<?> clazz = loader.loadClass(className);
                    if (filter.classMatches(clazz)) {
                        classes.add(clazz);
                    }
                }
            }
        }
    }
}
