/*
 * Prepares Android library archives and resources so that a plain JDK compile and Robolectric
 * tests can use them. main reads its key=value arguments into the shared arg map and mirrors the
 * sources. It hashes the inputs and stops early when the stored stamp matches and the outputs
 * exist. Otherwise it unpacks the jars, loads the framework's public resource names into
 * publicRes, then extracts and rewrites each AAR's res. That rewriting fills the shared macros and
 * localAttrs maps that later steps read. Last it runs aapt and emits library R classes, so
 * readPublicFramework must run before any sanitizing and inlining must follow all extraction.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by exec-maven-plugin (JDK only).
 * 1. Copies src/main/java into a generated source root, less the files listed as not compiling yet.
 * 2. Unpacks each AAR's classes.jar and libs/*.jar onto the class paths (test AARs onto the test class path).
 * 3. Extracts each AAR's res/, rewrites what aapt 1 and API 29's framework-res cannot read, runs aapt once
 *    (app res first, libraries as overlays) for the app's R and the resources .ap_ that Robolectric loads,
 *    and writes one R per library package from its R.txt with the app's values.
 * Arguments are key=value pairs (see pom.xml).
 */
public class AarPrep {
    /**
     * Filled only by main; the keys are never checked, so a key missing from the command line
     * fails with an exception at its first use.
     */
    static Map<String, String> arg = new HashMap<>();
    /**
     * Read by refOk and androidAttrOk, so it must be filled before any res file is sanitized.
     */
    static Set<String> publicRes = new HashSet<>();          // "attr/name", "color/name", ...
    /**
     * Macro name to text, gathered from the values files of every AAR. A macro defined in one
     * library can therefore be expanded in another, and a later definition of the same name
     * replaces an earlier one.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Sorted, so the generated attr file lists entries in a stable order.
     */
    static Map<String, String> localAttrs = new TreeMap<>(); // aarprep_android_x -> format

    public static void main(String[] args) throws Exception {
        // Splits at the first '=', so a value may itself contain '='; an argument without '='
        // makes substring throw.
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        // Runs before the stamp check, so the source mirror is refreshed even when the resource
        // work is skipped.
        copySources();
        String stamp = stampOf();
        Path work = Paths.get(arg.get("work"));
        Path stampFile = work.resolve("stamp");
        // The androidx directory under classes stands as the sign that the jars were unpacked; all
        // three conditions must hold to skip.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(Paths.get(arg.get("apk")))
                && Files.isDirectory(Paths.get(arg.get("classes"), "androidx"))) {
            System.out.println("AarPrep: up to date");
            return;
        }
        // Wiped so that res from an AAR that is no longer present cannot reach aapt.
        deleteTree(work);
        Files.createDirectories(work);
        List<Path> mainAars = list(Paths.get(arg.get("mainAars")), ".aar");
        List<Path> testAars = list(Paths.get(arg.get("testAars")), ".aar");
        // A test AAR whose file name matches a main AAR is skipped, so its classes land only on
        // the main class path.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // The classes directory is not cleared first; unjar overwrites existing files.
        for (Path aar : mainAars) unpackClasses(aar, Paths.get(arg.get("classes")));
        for (Path aar : testAars)
            if (!mainNames.contains(aar.getFileName().toString())) unpackClasses(aar, Paths.get(arg.get("testClasses")));
        readPublicFramework();
        // res of every main AAR
        List<String[]> libs = new ArrayList<>(); // {resDir, package, rTxt}
        for (Path aar : mainAars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("res").resolve(name);
            // Null means the AAR has no res files or no package, so it adds classes but no -S
            // overlay and no R class.
            String[] info = extractRes(aar, dir, work.resolve("rtxt").resolve(name + ".txt"));
            if (info != null) libs.add(new String[]{dir.toString(), info[0], info[1]});
        }
        // Runs only after every AAR is extracted, because a macro used in one library may be
        // defined in another.
        for (String[] l : libs) inlineMacros(Paths.get(l[0]));
        Path extra = work.resolve("res-extra");
        Files.createDirectories(extra.resolve("values"));
        // Declares each renamed attr that sanitize recorded, so aapt can resolve the
        // declare-styleable entries that now point at them.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : localAttrs.entrySet())
            sb.append("  <attr name=\"").append(e.getKey()).append("\" format=\"").append(e.getValue()).append("\"/>\n");
        sb.append("</resources>\n");
        Files.writeString(extra.resolve("values/aarprep_attrs.xml"), sb.toString());
        // aapt
        Path gen = Paths.get(arg.get("gen"));
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = Paths.get(arg.get("apk"));
        Files.createDirectories(apk.getParent());
        // -m with -J writes R.java under package directories in gen; --auto-add-overlay lets
        // overlay dirs add resources that the first dir lacks.
        List<String> cmd = new ArrayList<>(List.of(arg.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", arg.get("manifest"), "-I", arg.get("framework"),
                "-J", gen.toString(), "-F", apk.toString()));
        if (Files.isDirectory(Paths.get(arg.get("res")))) { cmd.add("-S"); cmd.add(arg.get("res")); }
        cmd.add("-S"); cmd.add(extra.toString());
        // Libraries follow in the sorted file-name order given by list.
        for (String[] l : libs) { cmd.add("-S"); cmd.add(l[0]); }
        if (Files.isDirectory(Paths.get(arg.get("assets")))) { cmd.add("-A"); cmd.add(arg.get("assets")); }
        // aapt writes R.txt into work, which writeLibraryR reads for the app's final values.
        cmd.add("--output-text-symbols"); cmd.add(work.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");
        writeLibraryR(libs, work.resolve("R.txt"), gen);
        // Written last, so a run that fails earlier leaves no stamp and the next run starts over.
        Files.writeString(stampFile, stamp);
        System.out.println("AarPrep: " + mainAars.size() + " AARs, " + libs.size() + " with resources");
    }

    // ---- sources ----
    static void copySources() throws IOException {
        Path src = Paths.get(arg.get("src")), out = Paths.get(arg.get("srcOut"));
        Set<String> excluded = new HashSet<>();
        Path ex = Paths.get(arg.get("excluded"));
        if (Files.exists(ex))
            for (String l : Files.readAllLines(ex)) {
                // Strips a trailing '#' comment, so "a/B.java # note" excludes "a/B.java"; entries
                // are paths relative to src.
                l = l.replaceAll("#.*", "").trim();
                if (!l.isEmpty()) excluded.add(l);
            }
        Set<Path> wanted = new HashSet<>();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Forward slashes let the excluded entries match on any platform.
                String rel = src.relativize(f).toString().replace('\\', '/');
                if (excluded.contains(rel)) continue;
                Path t = out.resolve(rel);
                wanted.add(t);
                // Identical files are not rewritten, so their modification times stay unchanged.
                if (Files.exists(t) && Files.size(t) == Files.size(f) && Arrays.equals(Files.readAllBytes(t), Files.readAllBytes(f)))
                    continue;
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Removes mirrored files that are no longer in src or are now excluded; empty directories
        // are left in place.
        if (Files.exists(out))
            try (Stream<Path> s = Files.walk(out)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                    if (!wanted.contains(f)) Files.delete(f);
            }
    }

    // ---- helpers ----
    static List<Path> list(Path dir, String ext) throws IOException {
        // A missing directory counts as empty rather than an error.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the order of unpacking, of the aapt overlays and of the hash.
            return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their parents, so each directory is empty when
            // it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /**
     * Only the files under these five inputs and the tool's own file feed the digest, so a change
     * elsewhere leaves the stamp unchanged.
     */
    static String stampOf() throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (String k : new String[]{"mainAars", "testAars", "res", "manifest", "assets"}) {
            Path p = Paths.get(arg.get(k));
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    // The path is hashed with the content, so a rename changes the stamp even when
                    // the bytes do not.
                    md.update(f.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(f));
                }
            }
        }
        md.update(Files.readAllBytes(Paths.get(arg.get("tool"))));
        return HexFormat.of().formatHex(md.digest());
    }

    static void unpackClasses(Path aar, Path out) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                // Takes classes.jar and any jar under libs/, including nested paths such as
                // libs/x/y.jar.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                    try (InputStream in = z.getInputStream(e)) { unjar(in, out); }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Everything under META-INF is dropped except .kotlin_module files.
            if (e.isDirectory() || (e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module"))) continue;
            Path t = out.resolve(e.getName()).normalize();
            // An entry whose normalized path leaves out, such as "../x", is skipped.
            if (!t.startsWith(out)) continue;
            Files.createDirectories(t.getParent());
            Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---- framework ----
    static void readPublicFramework() throws Exception {
        Process p = new ProcessBuilder(arg.get("aapt"), "dump", "resources", arg.get("framework"))
                .redirectErrorStream(true).start();
        // For example "spec resource 0x01010000 android:attr/theme: flags=0x40000000" yields type
        // attr and name theme.
        Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/([\\w.]+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = pat.matcher(l);
                // 0x40000000 is the public bit of an aapt type-spec flag, so only published
                // framework resources are kept.
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0)
                    publicRes.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
        // An empty set would make every android reference fail and strip them all, so the build
        // stops instead.
        if (publicRes.isEmpty()) throw new RuntimeException("no public framework resources read");
    }

    static final Pattern ANDROID_REF = Pattern.compile("[@?]\\+?android:(?:(\\w+)/)?([\\w.]+)");

    /** false if the value names an @android: / ?android: resource that API 29 does not publish. */
    static boolean refOk(String v) {
        if (v == null) return true;
        Matcher m = ANDROID_REF.matcher(v.trim());
        // The whole value must be one framework reference; plain text, numbers and local
        // references always pass.
        if (!m.matches()) return true;
        // "@android:color/white" checks "color/white", while "?android:textColorPrimary" has no
        // type and checks "attr/textColorPrimary".
        String type = m.group(1) == null ? "attr" : m.group(1);
        if (v.trim().startsWith("?") && m.group(1) == null) type = "attr";
        return publicRes.contains(type + "/" + m.group(2));
    }

    static boolean androidAttrOk(String name) { return publicRes.contains("attr/" + name); }

    // ---- res extraction and sanitizing ----
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(?:-|$)");

    static String[] extractRes(Path aar, Path dir, Path rtxt) throws Exception {
        String pkg = null;
        boolean any = false;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            ZipEntry man = z.getEntry("AndroidManifest.xml");
            if (man != null) {
                String s = new String(z.getInputStream(man).readAllBytes(), StandardCharsets.UTF_8);
                // The AAR manifest is plain-text XML, so a regex on the package attribute is
                // enough.
                Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(s);
                if (m.find()) pkg = m.group(1);
            }
            ZipEntry rt = z.getEntry("R.txt");
            Files.createDirectories(rtxt.getParent());
            // An empty R.txt is written when none exists, so writeLibraryR can read every
            // library's file.
            if (rt != null) Files.copy(z.getInputStream(rt), rtxt, StandardCopyOption.REPLACE_EXISTING);
            else Files.writeString(rtxt, "");
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (!n.startsWith("res/") || e.isDirectory()) continue;
                String[] parts = n.split("/");
                if (parts.length != 3) continue;
                Matcher vm = VERSION.matcher(parts[1]);
                // Folders above API 29, such as values-v31, are dropped entirely.
                if (vm.find() && Integer.parseInt(vm.group(1)) > 29) continue;
                Path t = dir.resolve(parts[1]).resolve(parts[2]);
                Files.createDirectories(t.getParent());
                Files.copy(z.getInputStream(e), t, StandardCopyOption.REPLACE_EXISTING);
                any = true;
            }
        }
        // The copied R.txt stays on disk even when null is returned.
        if (!any || pkg == null) return null;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()))
                sanitize(f, f.getParent().getFileName().toString().startsWith("values"));
        }
        return new String[]{pkg, rtxt.toString()};
    }

    static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets fixElement match attributes by the android namespace URI.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder();
    }

    static void write(Document d, Path f) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        // Overwrites the source file in place.
        t.transform(new DOMSource(d), new StreamResult(f.toFile()));
    }

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    static void sanitize(Path f, boolean values) throws Exception {
        Document d = builder().parse(f.toFile());
        Element root = d.getDocumentElement();
        if (values) {
            // children returns a snapshot, so removing or replacing elements inside the loop is
            // safe.
            for (Element e : children(root)) {
                String tag = e.getTagName();
                if (tag.equals("macro")) {
                    // Recorded for inlineMacros and removed.
                    macros.put(e.getAttribute("name"), e.getTextContent().trim());
                    root.removeChild(e);
                    continue;
                }
                // Rewrites <id name="x"/> to <item type="id" name="x"/>.
                if (tag.equals("id")) {
                    Element item = d.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    root.replaceChild(item, e);
                    continue;
                }
                // For example <dimen name="w">50%</dimen> becomes an item of type dimen with
                // format fraction.
                if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                    Element item = d.createElement("item");
                    item.setAttribute("type", "dimen");
                    item.setAttribute("format", "fraction");
                    item.setAttribute("name", e.getAttribute("name"));
                    item.setTextContent(e.getTextContent().trim());
                    root.replaceChild(item, e);
                    continue;
                }
                if (tag.equals("declare-styleable")) {
                    for (Element a : children(e)) {
                        String n = a.getAttribute("name");
                        if (!n.startsWith("android:")) continue;
                        String an = n.substring(8);
                        // A published framework attr keeps its android: name but loses its format
                        // and children, so it only refers to the framework definition.
                        if (androidAttrOk(an)) {
                            a.removeAttribute("format");
                            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                        } else {
                            // An unpublished one is renamed, e.g. android:foo to
                            // aarprep_android_foo. It is declared in res-extra, with the widest
                            // format when none was given.
                            String local = "aarprep_android_" + an;
                            String fmt = a.getAttribute("format");
                            localAttrs.put(local, fmt.isEmpty() ? "reference|float|color|dimension|integer|boolean|string" : fmt);
                            a.setAttribute("name", local);
                            a.removeAttribute("format");
                            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                        }
                    }
                    continue;
                }
                // For example <color name="c">@android:color/hidden</color> is removed when that
                // color is not public.
                if (!refOk(e.getTextContent()) && children(e).isEmpty()) { root.removeChild(e); continue; }
                for (Element item : children(e)) {
                    String n = item.getAttribute("name");
                    // Style items naming an unpublished android attr, or holding an unpublished
                    // reference, are removed.
                    if ((n.startsWith("android:") && !androidAttrOk(n.substring(8))) || !refOk(item.getTextContent()))
                        e.removeChild(item);
                }
            }
        } else {
            fixElement(root);
        }
        write(d, f);
    }

    static void fixElement(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        List<Attr> drop = new ArrayList<>();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // Removal is deferred to the drop list, because removing inside the index loop would
            // shift the remaining attributes.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !androidAttrOk(a.getLocalName())) { drop.add(a); continue; }
            if (!refOk(a.getValue())) { drop.add(a); continue; }
            // "@id/x" becomes "@+id/x", so the id is created even when no values file declares it.
            if (a.getValue().startsWith("@id/")) a.setValue("@+id/" + a.getValue().substring(4));
        }
        for (Attr a : drop) e.removeAttributeNode(a);
        // Recurses through the whole element tree.
        for (Element c : children(e)) fixElement(c);
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) l.add((Element) n);
        return l;
    }

    static void inlineMacros(Path dir) throws IOException {
        if (macros.isEmpty()) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = Files.readString(f);
                if (!t.contains("@macro/")) continue;
                Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                Files.writeString(f, sb.toString());
            }
        }
    }

    // ---- library R classes ----
    static void writeLibraryR(List<String[]> libs, Path appR, Path gen) throws IOException {
        Map<String, String> values = new HashMap<>(); // "type name" -> value
        // App R.txt lines look like "int color foo 0x7f050000" and are keyed "color foo"; int[]
        // lines keep their braces in the fourth field.
        for (String l : Files.readAllLines(appR)) {
            String[] p = l.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        Map<String, Map<String, String[]>> byPkg = new TreeMap<>(); // pkg -> "type name" -> {javaType, type, name}
        for (String[] lib : libs) {
            // The app's own package is skipped because aapt already generated its R in gen.
            if (lib[1].equals(arg.get("package"))) continue;
            for (String l : Files.readAllLines(Paths.get(lib[2]))) {
                String[] p = l.split(" ", 4);
                if (p.length < 3) continue;
                // Keyed by type and name, so duplicate entries from AARs sharing one package
                // collapse into one.
                byPkg.computeIfAbsent(lib[1], k -> new TreeMap<>()).put(p[1] + " " + p[2], new String[]{p[0], p[1], p[2]});
            }
        }
        for (Map.Entry<String, Map<String, String[]>> e : byPkg.entrySet()) {
            Map<String, List<String>> byType = new TreeMap<>();
            for (String[] s : e.getValue().values()) {
                String v = values.get(s[1] + " " + s[2]);
                // A styleable like Foo_android_bar was renamed by sanitize, so the app's value is
                // found under Foo_aarprep_android_bar.
                if (v == null) v = values.get(s[1] + " " + s[2].replace("_android_", "_aarprep_android_"));
                // Entries aapt did not emit default to 0, or to an empty array for int[].
                if (v == null) v = s[0].equals("int[]") ? "{ }" : "0";
                byType.computeIfAbsent(s[1], k -> new ArrayList<>())
                        .add("    public static " + s[0] + " " + s[2] + " = " + (s[0].equals("int[]") ? "new int[] " : "") + v + ";");
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String l : t.getValue()) sb.append("  ").append(l).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            // For example package com.x.y is written to gen/com/x/y/R.java.
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
    }
}
