import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build steps of android-prepare.sh, run as a single-file program:
 *   remap <classes.jar>                      maps android.support class references to AndroidX, in place
 *   rclasses <R.txt> <gen dir> <app package> <unpacked aar>...
 *                                            writes one R class per library package with the merged values
 */
public class Prepare {
    private static final String[][] PREFIXES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        if (args[0].equals("remap")) remap(Paths.get(args[1]));
        else rclasses(Paths.get(args[1]), Paths.get(args[2]), args[3], Arrays.copyOfRange(args, 4, args.length));
    }

    static String map(String name) {
        if (!name.startsWith("android/support/")) return name;
        for (String[] p : PREFIXES) if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
        throw new IllegalStateException("no AndroidX name for " + name);
    }

    static void remap(Path jar) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String internalName) { return Prepare.map(internalName); }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar)); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        Files.write(jar, out.toByteArray());
    }

    static void rclasses(Path merged, Path gen, String appPackage, String[] libs) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(merged)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], line);
        }
        Map<String, Map<String, List<String>>> byPackage = new TreeMap<>();
        for (String lib : libs) {
            String manifest = new String(Files.readAllBytes(Paths.get(lib, "AndroidManifest.xml")));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (!m.find() || m.group(1).equals(appPackage)) continue;
            Map<String, List<String>> types = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(Paths.get(lib, "R.txt"))) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                String mergedLine = values.get(f[1] + " " + f[2]);
                if (mergedLine == null) continue;
                String[] v = mergedLine.split(" ", 4);
                String decl = "public static " + (v[0].equals("int[]") ? "final int[] " : "final int ") + v[2] + " = "
                        + (v[0].equals("int[]") ? "new int[]" + v[3] : v[3]) + ";";
                List<String> list = types.computeIfAbsent(f[1], k -> new ArrayList<>());
                if (!list.contains(decl)) list.add(decl);
            }
        }
        for (Map.Entry<String, Map<String, List<String>>> p : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + p.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : p.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String d : t.getValue()) sb.append("    ").append(d).append('\n');
                sb.append("  }\n");
            }
            Path out = gen.resolve(p.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.write(out, sb.append("}\n").toString().getBytes());
        }
    }
}
