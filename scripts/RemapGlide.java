/*
 * Rewrites type references from android/support/v4/app/ to androidx/fragment/app/ in every class
 * of the input jar, then mirrors the jar's entries into the output folder. Each class goes from
 * ClassReader through ClassRemapper to ClassWriter, and other entries are copied byte for byte.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step: copies Glide 3's classes into a class folder, pointing its support-library Fragment
 * types at their AndroidX names. Usage: RemapGlide in.jar outDir
 */
public class RemapGlide {
    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Only the package prefix changes, so android/support/v4/app/Fragment becomes
                // androidx/fragment/app/Fragment, and any other name is returned as is.
                return name.startsWith("android/support/v4/app/")
                        ? "androidx/fragment/app/" + name.substring("android/support/v4/app/".length()) : name;
            }
        };
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                if (entry.getName().endsWith(".class")) {
                    // With flags 0 no frames or maximums are recomputed; they pass from the reader
                    // to the writer through the remapper.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // The entry path becomes the relative output path, its parent folders are created
                // first, and an existing file is overwritten.
                Path out = Path.of(args[1], entry.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }
}
