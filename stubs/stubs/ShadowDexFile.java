package stubs;

import dalvik.system.DexFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the phone's part of dalvik.system.DexFile, which has no native code under
 * Robolectric: a shadow, named in src/test/resources/robolectric.properties, that keeps the path
 * it is given and lists the class names that the app's compiled classes hold on disk (the folder
 * that holds the app's R class), as the app's dex file would.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    private String path;

    @Implementation
    protected void __constructor__(String fileName) {
        path = fileName;
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        String packagePath = RuntimeEnvironment.getApplication().getPackageName().replace('.', '/');
        Path root;
        try {
            root = Paths.get(ShadowDexFile.class.getClassLoader().getResource(packagePath + "/R.class").toURI());
        } catch (Exception e) {
            throw new IOException("no compiled classes for " + path, e);
        }
        for (int i = packagePath.split("/").length; i >= 0; i--) {
            root = root.getParent();
        }
        Path classes = root;
        try (Stream<Path> files = Files.walk(classes)) {
            List<String> names = files.map(file -> classes.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }
}
