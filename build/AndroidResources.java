import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (there is no Android Gradle plugin here): unzips the
 * AARs that maven-dependency-plugin copied to target/aar-files, puts their classes into
 * target/classes, and runs Debian's aapt once over the app's and the libraries' resources to make
 * R.java (target/generated-sources/r) and target/resources.ap_ for Robolectric.
 *
 * Arguments: the build directory and the framework-res.apk to link against.
 */
public class AndroidResources {

    /**
     * PACKAGE captures the first package="..." attribute in a manifest. ID_TAG matches only the
     * self-closing form with optional whitespace before "/>", e.g. <id name="foo" />.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String framework = args[1];
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path generated = Files.createDirectories(target.resolve("generated-sources/r"));

        // -f overwrites existing output and -m writes R.java into package directories under -J.
        // --auto-add-overlay lets the later -S directories add resources that the earlier ones
        // lack. The -S, --extra-packages, -J and -F options are appended after this.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", framework,
                "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();

        Path aarFiles = target.resolve("aar-files");
        List<Path> aars;
        try (Stream<Path> files = Files.list(aarFiles)) {
            // Sorting fixes the order of the -S options, of --extra-packages and of class copies
            // into target/classes, so repeated builds give the same result.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // The regex is anchored, so only a trailing ".aar" is removed: "core-1.0.aar" becomes
            // "core-1.0".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            unzip(Files.newInputStream(aar), dir);
            Path classesJar = dir.resolve("classes.jar");
            if (Files.exists(classesJar)) {
                // Every jar is copied into the same target/classes with REPLACE_EXISTING, so a
                // class that appears in several jars keeps the copy from the last jar unpacked,
                // following the sorted order.
                unzip(Files.newInputStream(classesJar), classes);
            }
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> jars = Files.list(libs)) {
                    for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).toList()) {
                        unzip(Files.newInputStream(jar), classes);
                    }
                }
            }
            Path res = dir.resolve("res");
            // A res tree that holds only empty directories adds neither a -S option nor a package
            // name.
            if (Files.isDirectory(res) && hasFiles(res)) {
                rewriteIds(res);
                command.add("-S");
                command.add(res.toString());
                // If the manifest has no package attribute, the resources are still linked but no
                // extra R class is generated for them. If the manifest file is missing, readString
                // throws and the build stops.
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            // aapt expects a colon-separated list, e.g. "androidx.core:androidx.appcompat".
            command.add(String.join(":", packages));
        }
        command.addAll(List.of("-J", generated.toString(), "-F", target.resolve("resources.ap_").toString()));

        // inheritIO sends aapt's output and errors to the Maven console. waitFor blocks until aapt
        // exits.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        int code = aapt.waitFor();
        if (code != 0) {
            throw new IllegalStateException("aapt failed with exit code " + code);
        }
    }

    /**
     * Walks every depth and stops at the first regular file; directories alone count as empty.
     */
    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.anyMatch(Files::isRegularFile);
        }
    }

    /** aapt v1 rejects the short {@code <id name="x"/>} form that newer libraries use. */
    private static void rewriteIds(Path res) throws IOException {
        // Only XML files whose parent directory name starts with "values" are touched, such as
        // values, values-v21 or values-night; layout and drawable XML files are left alone.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path xml : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(xml, StandardCharsets.UTF_8);
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>. $1 carries
                // the captured name across.
                String rewritten = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // A file is written only when a replacement happened, so unchanged files keep
                // their contents and timestamps.
                if (!rewritten.equals(text)) {
                    Files.writeString(xml, rewritten, StandardCharsets.UTF_8);
                }
            }
        }
    }

    /**
     * Closes the given stream when done. Directory entries are skipped because the parent
     * directories are created from file paths, and jar manifests and module-info.class files are
     * never copied.
     */
    private static void unzip(InputStream input, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(input)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) {
                    continue;
                }
                // After normalizing, an entry name such as "../x" would point outside the target
                // directory; such entries are skipped.
                Path out = into.resolve(name).normalize();
                if (!out.startsWith(into)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // When copying from a ZipInputStream, Files.copy reads only the current entry's
                // bytes, up to the end of that entry.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
