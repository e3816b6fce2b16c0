// Build step: packs src/main/res with Debian's aapt so that every shipped resource keeps the id that
// the checked-in R.java gives it. It writes values/public.xml (and the layouts' ids as values) from
// R.java into a copy of res/, runs aapt, and fails when aapt's R differs from R.java. It also writes
// the test_config.properties through which Robolectric finds the manifest and the resource apk.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * main runs its steps in a fixed order: expected ids are read, res is copied and scanned,
 * public.xml is written and checked before aapt runs, and aapt's R is compared only after it
 * exits; each check throws through fail, so no later step runs after an error.
 */
public class Resources {
    static final String PKG_PATH = "com/zalneno/smartcity/zjg/my12345/R.java";

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory, made absolute so every path stored in the properties
        // file is absolute; args[1] is the framework jar handed to aapt as -I.
        Path base = Paths.get(args[0]).toAbsolutePath();
        String framework = args[1];
        Path target = base.resolve("target");
        Map<String, Map<String, String>> rIds = readR(base.resolve("src/main/java/" + PKG_PATH));

        Path res = base.resolve("src/main/res");
        Path merged = target.resolve("res");
        // The old copy has to go first because Files.copy below throws when the target exists, and
        // a resource deleted from src would otherwise stay in the copy.
        deleteTree(merged);
        // Both collections are sorted, so the generated xml files come out in the same order on
        // every run.
        Map<String, Set<String>> defined = new TreeMap<>();
        Set<String> layoutIds = new TreeSet<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                Path copy = merged.resolve(res.relativize(f).toString());
                Files.createDirectories(copy.getParent());
                Files.copy(f, copy);
                // The type is the directory name up to the first dash, so drawable-hdpi and
                // values-zh give drawable and values.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                // Everything from the first dot is dropped, so bg.9.png becomes bg; a name present
                // in several qualified directories lands once in the set.
                String name = f.getFileName().toString().replaceAll("\\..*$", "");
                if (dir.equals("values")) {
                    readValues(f, defined);
                } else {
                    add(defined, dir, name);
                    if (f.toString().endsWith(".xml")) {
                        // Any @+id/name in a non-values xml file counts as a declared id, whatever
                        // element it sits on.
                        Matcher idMatcher = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(f));
                        while (idMatcher.find()) layoutIds.add(idMatcher.group(1));
                    }
                }
            }
        }
        // Ids already declared in values files are left out, so generated_ids.xml never declares
        // one twice.
        layoutIds.removeAll(defined.getOrDefault("id", Set.of()));
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : layoutIds) {
            ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
            add(defined, "id", id);
        }
        write(merged.resolve("values/generated_ids.xml"), ids.append("</resources>\n").toString());

        List<String> errors = new ArrayList<>();
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Set<String>> e : defined.entrySet()) {
            for (String name : e.getValue()) {
                // R.java fields use underscores where resource names have dots, so a style named
                // A.B is looked up as A_B.
                String id = rIds.getOrDefault(e.getKey(), Map.of()).get(name.replace('.', '_'));
                if (id == null) {
                    // Missing ids are collected rather than thrown at once, so one run reports
                    // every resource R.java lacks.
                    errors.add("R.java has no id for " + e.getKey() + "/" + name);
                } else {
                    pub.append("    <public type=\"").append(e.getKey()).append("\" name=\"").append(name)
                       .append("\" id=\"").append(id).append("\"/>\n");
                }
            }
        }
        write(merged.resolve("values/public.xml"), pub.append("</resources>\n").toString());
        fail(errors);

        Path gen = target.resolve("aapt-r");
        // A fresh output directory ensures the R.java found below is the one this aapt run
        // produced.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-M",
                base.resolve("src/main/AndroidManifest.xml").toString(), "-S", merged.toString(),
                "-I", framework, "-F", apk.toString(), "-J", gen.toString()));
        // Robolectric reads assets from the resource apk (android_merged_assets is not looked at).
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) aapt.addAll(List.of("-A", assets.toString()));
        // inheritIO sends aapt's messages to the build's own output; a non-zero exit stops the
        // build before any comparison.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path aaptR;
        try (Stream<Path> paths = Files.walk(gen)) {
            aaptR = paths.filter(q -> q.getFileName().toString().equals("R.java")).findFirst().get();
        }
        Map<String, Map<String, String>> aaptIds = readR(aaptR);
        // Only ids aapt generated are checked, so an entry present in R.java alone goes
        // unreported; when R.java lacks the name, want is null and the message shows null.
        for (Map.Entry<String, Map<String, String>> t : aaptIds.entrySet()) {
            for (Map.Entry<String, String> r : t.getValue().entrySet()) {
                String want = rIds.getOrDefault(t.getKey(), Map.of()).get(r.getKey());
                if (!r.getValue().equals(want)) {
                    errors.add(t.getKey() + "/" + r.getKey() + " is " + r.getValue() + ", R.java says " + want);
                }
            }
        }
        fail(errors);

        Properties config = new Properties();
        config.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        config.setProperty("android_merged_resources", merged.toString());
        config.setProperty("android_merged_assets", base.resolve("src/main/assets").toString());
        config.setProperty("android_resource_apk", apk.toString());
        config.setProperty("android_custom_package", "com.zalneno.smartcity.zjg.my12345");
        // Robolectric looks this file up on the test classpath under com/android/tools, so it is
        // written into test-classes there.
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        try (Writer writer = Files.newBufferedWriter(props)) {
            config.store(writer, null);
        }
    }

    /**
     * Works line by line: a nested class line sets the current type, and each int field with a hex
     * value is stored under it, lower-cased so 0x7F010002 and 0x7f010002 compare equal. styleable
     * is skipped, and type stays null until the first class line, so matching fields must come
     * after one.
     */
    static Map<String, Map<String, String>> readR(Path rJava) throws IOException {
        Map<String, Map<String, String>> ids = new HashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher classMatcher = cls.matcher(line);
            if (classMatcher.find()) {
                type = classMatcher.group(1);
                continue;
            }
            Matcher fieldMatcher = field.matcher(line);
            if (fieldMatcher.find() && !type.equals("styleable")) {
                ids.computeIfAbsent(type, k -> new HashMap<>()).put(fieldMatcher.group(1), fieldMatcher.group(2).toLowerCase());
            }
        }
        return ids;
    }

    /**
     * Reads only the root's direct children: item takes its type attribute, a tag ending in array
     * (string-array, integer-array) counts as array, and any other tag is its own type, so a color
     * element named x adds color/x; declare-styleable adds its nested attrs except android: ones.
     */
    static void readValues(Path file, Map<String, Set<String>> defined) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!(nodes.item(i) instanceof Element)) continue;
            Element element = (Element) nodes.item(i);
            String tag = element.getTagName();
            if (tag.equals("declare-styleable")) {
                NodeList attrs = element.getElementsByTagName("attr");
                for (int j = 0; j < attrs.getLength(); j++) {
                    String name = ((Element) attrs.item(j)).getAttribute("name");
                    if (!name.startsWith("android:")) add(defined, "attr", name);
                }
                continue;
            }
            String type = tag.equals("item") ? element.getAttribute("type")
                    : tag.endsWith("array") ? "array" : tag;
            add(defined, type, element.getAttribute("name"));
        }
    }

    static void add(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }

    /**
     * Prints every collected problem to stderr, then throws with their count; an empty list
     * returns quietly.
     */
    static void fail(List<String> errors) {
        if (!errors.isEmpty()) {
            errors.forEach(System.err::println);
            throw new IllegalStateException(errors.size() + " resource id problem(s)");
        }
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * Reverse path order visits a directory's contents before the directory itself, so each delete
     * finds the directory empty.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path q : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
        }
    }
}
