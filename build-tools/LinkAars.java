import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by pom.xml): Maven puts no AAR on a class path, so this unpacks them and links their res.
 *
 *   java build-tools/LinkAars.java AAR_DIR CLASSES_DIR [OUT_DIR MANIFEST APP_RES GEN_DIR APK]
 *
 * Each AAR's classes.jar and libs/*.jar go into CLASSES_DIR. With the other arguments, each AAR's res/,
 * AndroidManifest.xml and R.txt are kept under OUT_DIR/NAME, and one aapt run links APP_RES with every
 * AAR's res (but those of com.android.support, whose attrs clash with androidx) into APK, writing into
 * GEN_DIR the R of the app and of each AAR package whose classes read their R.
 */
public class LinkAars {
    static final Pattern R_CLASS = Pattern.compile("([a-z][A-Za-z0-9_/]*)/R\\$[a-z]");
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        Path classes = Paths.get(args[1]);
        boolean link = args.length > 2;
        List<String> res = new ArrayList<>();
        Set<String> packages = new TreeSet<>(), used = new HashSet<>();
        for (File aar : aars) {
            String name = aar.getName().replaceFirst("\\.aar$", "");
            Path out = link ? Paths.get(args[2], name) : null;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes, used);
                    } else if (link && (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
                        byte[] b = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values")) {
                            // aapt1 does not know <id name="..."/>
                            b = new String(b, StandardCharsets.UTF_8).replaceAll("<id name=", "<item type=\"id\" name=")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        write(out.resolve(n), b);
                    }
                }
            }
            if (!link) continue;
            Path manifest = out.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && used.contains(m.group(1))) packages.add(m.group(1));
            }
            if (Files.isDirectory(out.resolve("res")) && !name.startsWith("com.android.support.")) {
                res.add("-S");
                res.add(out.resolve("res").toString());
            }
        }
        if (!link) return;
        Files.createDirectories(Paths.get(args[5]));
        // the app's res first: it overrides the libraries'
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", args[3], "-I", FRAMEWORK, "-J", args[5], "-F", args[6], "-S", args[4]));
        cmd.addAll(res);
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        for (String line : new String(p.getInputStream().readAllBytes()).split("\n")) {
            if (!line.isEmpty() && !line.startsWith("nothing matches overlay file")) System.out.println(line);
        }
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    /** Unzips a jar into dir, noting in used the packages whose R its classes read. */
    static void unjar(InputStream in, Path dir, Set<String> used) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            byte[] b = jar.readAllBytes();
            write(dir.resolve(e.getName()), b);
            if (!e.getName().endsWith(".class")) continue;
            Matcher m = R_CLASS.matcher(new String(b, StandardCharsets.ISO_8859_1));
            while (m.find()) used.add(m.group(1).replace('/', '.'));
        }
    }

    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }
}
