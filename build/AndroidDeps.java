// Build step that pom.xml runs before compiling: Maven puts no AAR on a class path, so this fetches the
// androidx closure pinned in androidx.lock (and the AARs named as arguments), unpacks their classes into
// target/classes (test-only ones into target/test-classes), builds the resource table with Debian's aapt
// and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidDeps {
    /**
     * Working directory for everything this step makes: the generated pom, lib, the per-artifact
     * res trees, the packages list, the R sources and resources.ap_.
     */
    static final Path OUT = Path.of("target/android");
    /**
     * aapt uses this framework resource APK twice: its dump lists the known android: attributes,
     * and -I packages against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Fetching and unpacking run only while target/android/lib is absent, so deleting that
     * directory forces a new fetch. Packaging with aapt, the R sources and the Robolectric config
     * are redone on every run.
     */
    public static void main(String[] args) throws Exception {
        List<String[]> deps = new ArrayList<>();
        // Each kept line splits on ":" into group, artifact, version and type; fewer than four
        // fields makes the pom step throw.
        for (String line : Files.readAllLines(Path.of("androidx.lock")))
            if (line.startsWith("androidx.")) deps.add(line.trim().split(":")); // Maven resolves the rest
        // Arguments take the same form. Any fifth field sends the artifact's classes to
        // target/test-classes.
        for (String arg : args) deps.add(arg.split(":"));
        Path lib = OUT.resolve("lib"), res = OUT.resolve("res");
        // lib appears only through the final move, so a run that fails midway leaves no lib and
        // the next run starts over.
        if (!Files.isDirectory(lib)) {
            // A throwaway project whose only job is to list the dependencies for the dependency
            // plugin.
            StringBuilder pom = new StringBuilder("<project><modelVersion>4.0.0</modelVersion><groupId>lock</groupId>"
                    + "<artifactId>lock</artifactId><version>1</version><dependencies>");
            // The wildcard exclusion stops Maven pulling in anything transitive, so only the
            // listed artifacts are copied.
            for (String[] d : deps)
                pom.append("<dependency><groupId>").append(d[0]).append("</groupId><artifactId>").append(d[1])
                        .append("</artifactId><version>").append(d[2]).append("</version><type>").append(d[3])
                        .append("</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>")
                        .append("</exclusion></exclusions></dependency>");
            Files.createDirectories(OUT);
            Files.writeString(OUT.resolve("pom.xml"), pom + "</dependencies></project>");
            // prependGroupId names each file group.artifact-version.type, the name rebuilt below.
            // The output goes to lib.tmp beside lib, the same directory resolveSibling finds.
            run("mvn", "-q", "-B", "-f", OUT.resolve("pom.xml").toString(),
                    "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies",
                    "-Dmdep.prependGroupId=true", "-DoutputDirectory=" + lib.toAbsolutePath() + ".tmp");
            Set<String> frameworkAttrs = new HashSet<>();
            // A dump line containing "android:attr/layout_width" adds layout_width to the known
            // set.
            Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(capture("aapt", "dump", "resources", FRAMEWORK));
            while (m.find()) frameworkAttrs.add(m.group(1));
            // Sorted and free of duplicates, so the generated attrs.xml comes out the same on
            // every run.
            Set<String> missingAttrs = new TreeSet<>();
            for (String[] d : deps) {
                Path file = lib.resolveSibling("lib.tmp").resolve(d[0] + "." + d[1] + "-" + d[2] + "." + d[3]);
                Path classes = Path.of(d.length > 4 ? "target/test-classes" : "target/classes");
                try (ZipFile zip = new ZipFile(file.toFile())) {
                    // A plain jar has no resources or manifest, so its classes are all that is
                    // unpacked.
                    if (d[3].equals("jar")) {
                        unzip(new ZipInputStream(new FileInputStream(file.toFile())), classes);
                        continue;
                    }
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String name = e.getName();
                        // The AAR's code sits in classes.jar and in jars directly under libs/;
                        // these are read straight from the archive.
                        if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                            unzip(new ZipInputStream(zip.getInputStream(e)), classes);
                        } else if (name.startsWith("res/") && !e.isDirectory() && !name.matches("res/[^/]*-v([3-9]\\d)/.*")) {
                            // Reached only for res/ files outside API qualifiers -v30 to -v99, so
                            // values-v31 is skipped and values-v21 kept. res/layout/x.xml from
                            // androidx.core:core lands in res/androidx.core.core/layout/x.xml.
                            Path target = res.resolve(d[0] + "." + d[1]).resolve(name.substring(4));
                            Files.createDirectories(target.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Only XML is rewritten; images and other files are copied byte for
                            // byte.
                            if (name.endsWith(".xml")) data = rewrite(new String(data, "UTF-8"), frameworkAttrs, missingAttrs).getBytes("UTF-8");
                            Files.write(target, data);
                        } else if (name.equals("AndroidManifest.xml")) {
                            Matcher p = Pattern.compile("package=\"([\\w.]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                            // Appended across all AARs. The list feeds --extra-packages, so aapt
                            // writes an R class for each library package.
                            if (p.find()) Files.writeString(OUT.resolve("packages"), p.group(1) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                        }
                    }
                }
            }
            // Declares the renamed attributes that rewrite recorded, so aapt can resolve the
            // library XML that still refers to them.
            Path extra = res.resolve("extra/values/attrs.xml");
            Files.createDirectories(extra.getParent());
            Files.writeString(extra, "<resources>" + missingAttrs.stream().map(a -> "<attr name=\"android_" + a + "\"/>")
                    .collect(Collectors.joining()) + "</resources>");
            // The rename comes last so that lib exists only after everything above has succeeded.
            Files.move(lib.resolveSibling("lib.tmp"), lib);
        }
        // -m writes R.java under package directories of -J. --non-constant-id makes its ids
        // non-final. The package list is sorted and duplicates are dropped.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-A", "src/main/assets", "-I", FRAMEWORK,
                "-J", OUT.resolve("r").toString(), "-F", OUT.resolve("resources.ap_").toString(), "--extra-packages",
                String.join(":", new TreeSet<>(Files.readAllLines(OUT.resolve("packages"))))));
        // aapt lets the first matching -S directory win, so the app's src/main/res overrides the
        // libraries, which follow in sorted order.
        try (Stream<Path> dirs = Files.list(res)) {
            dirs.sorted().forEach(dir -> aapt.addAll(List.of("-S", dir.toString())));
        }
        Files.createDirectories(OUT.resolve("r"));
        run(aapt.toArray(new String[0]));
        Path r = Path.of("target/generated-sources/r");
        if (Files.isDirectory(r)) try (Stream<Path> old = Files.walk(r)) {
            // Reverse order deletes files before the directories that hold them.
            old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Files.createDirectories(r.getParent());
        Files.move(OUT.resolve("r"), r);
        // The committed src/main/java/com/evsanix/vpn/R.java is the app's R.
        Files.delete(r.resolve("com/evsanix/vpn/R.java"));
        Path config = Path.of("target/test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Tells Robolectric which manifest, resource package and R package the tests run with.
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + OUT.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_custom_package=com.evsanix.vpn\n");
    }

    /** Makes an AAR's resource XML readable for aapt v1 and the API 29 framework. */
    static String rewrite(String xml, Set<String> frameworkAttrs, Set<String> missingAttrs) {
        xml = xml.replace("<id name=", "<item type=\"id\" name=");
        // The lookahead requires a quote or an equals sign after the name, so it catches both
        // attribute uses (android:x=) and style items (name="android:x").
        Matcher m = Pattern.compile("android:(\\w+)(?=[\"=])").matcher(xml);
        Set<String> missing = new HashSet<>();
        while (m.find()) if (!frameworkAttrs.contains(m.group(1))) missing.add(m.group(1));
        // For a missing attribute foo: the item setting android:foo and each android:foo="…"
        // attribute are deleted, and <attr name="android:foo" becomes <attr name="android_foo".
        // foo is recorded only if the file declared it.
        for (String a : missing) {
            xml = xml.replaceAll("<item name=\"android:" + a + "\">[^<]*</item>", "")
                    .replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
            String declared = xml.replace("<attr name=\"android:" + a + "\"", "<attr name=\"android_" + a + "\"");
            if (!declared.equals(xml)) missingAttrs.add(a);
            xml = declared;
        }
        return xml;
    }

    /**
     * Closes the stream it is given. A zip may leave out directory entries, so parent directories
     * are made for every file.
     */
    static void unzip(ZipInputStream in, Path dir) throws IOException {
        try (in) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                // Module descriptors and multi-release copies are skipped; only the base classes
                // are unpacked.
                if (e.isDirectory() || name.endsWith("module-info.class") || name.startsWith("META-INF/versions/")) continue;
                Path target = dir.resolve(name);
                Files.createDirectories(target.getParent());
                // Service files are appended with a newline, so providers from several jars add up
                // in one file. Any other entry replaces an existing file.
                if (name.startsWith("META-INF/services/"))
                    Files.write(target, (new String(in.readAllBytes(), "UTF-8") + "\n").getBytes("UTF-8"),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                else Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(String... command) throws Exception {
        // Output goes straight to the console; a non-zero exit fails the whole build step with the
        // command line.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
            throw new IOException("failed: " + String.join(" ", command));
    }

    static String capture(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all the output before waitFor so that a full pipe cannot block the child.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }
}
