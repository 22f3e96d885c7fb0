#!/usr/bin/env python3
"""Compile Android resources for a Maven build with Debian's aapt (aapt1).

Inputs : target/aars/<dir>/ (AARs unpacked by the aar-resolution Maven extension), src/main/res,
         src/main/AndroidManifest.xml, src/main/java/<app package>/R.java (committed, fixed ids).
Outputs: target/resources.ap_ (resource APK for Robolectric), target/generated-sources/r (R classes of
         the AAR packages), target/AndroidManifest.xml.
Steps  : 1. copy each AAR's res/, dropping -vNN dirs above the framework API and android: attrs the
            framework jar does not know (aapt1 only knows API 29);
         2. write values/public.xml pinning every resource of the committed R.java to its id;
         3. aapt package (app res first, AAR res as auto-added overlays);
         4. check aapt's ids against the committed R.java, then drop aapt's app R;
         5. write R classes for AAR packages from their R.txt with the merged ids (like AGP).
"""
import os, re, shutil, subprocess, sys, glob, zipfile

FRAMEWORK = os.environ.get("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")
FRAMEWORK_API = int(os.environ.get("ANDROID_FRAMEWORK_API", "29"))
AAPT = os.environ.get("AAPT", "aapt")

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
app_res = os.path.join(base, "src/main/res")
assets = os.path.join(base, "src/main/assets")
aars_dir = os.path.join(target, "aars")
work = os.path.join(target, "android-res")
gen_r = os.path.join(target, "generated-sources/r")

app_pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
committed_r = os.path.join(base, "src/main/java", app_pkg.replace(".", "/"), "R.java")


def framework_attrs():
    cache = os.path.join(target, "framework-attrs.txt")
    if not os.path.exists(cache):
        out = subprocess.run([AAPT, "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r"android:attr/(\w+)", out)))
        open(cache, "w").write("\n".join(names))
    return set(open(cache).read().split())


def too_new(dirname):
    return any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) > FRAMEWORK_API for q in dirname.split("-")[1:])


def strip_unknown_android_attrs(text, known):
    used = set(re.findall(r'android:(\w+)\s*=', text)) | set(re.findall(r'name="android:(\w+)"', text))
    bad = {a for a in used if a not in known}
    if not bad:
        return text, bad
    for a in bad:
        text = re.sub(r'<item\s+name="android:%s"[^>]*?/>' % a, "", text)
        text = re.sub(r'<item\s+name="android:%s"[^>]*>.*?</item>' % a, "", text, flags=re.S)
        text = re.sub(r'<attr\s+name="android:%s"[^>]*?/>' % a, "", text)
        text = re.sub(r'\s+android:%s\s*=\s*"[^"]*"' % a, "", text)
    return text, bad


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def collect_macros():
    macros = {}
    for f in [f for d in current_aars() for f in glob.glob(os.path.join(d, "res", "values*", "*.xml"))]:
        for n, v in MACRO.findall(open(f, encoding="utf-8").read()):
            macros[n] = v.strip()
    for _ in range(10):  # macros may name macros
        for n, v in macros.items():
            macros[n] = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), v)
    return macros


def aapt2_to_aapt1(text, macros):
    """Syntax that aapt2 accepts and aapt1 rejects."""
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = MACRO.sub("", text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
    # format= on an android: attr inside declare-styleable reads as a redefinition to aapt1
    text = re.sub(r'<attr((?:\s[^>]*?)?)\sformat="[^"]*"([^>]*?name="android:[^"]+")', r'<attr\1\2', text)
    text = re.sub(r'<attr(\s[^>]*?name="android:[^"]+"[^>]*?)\sformat="[^"]*"', r'<attr\1', text)
    return text


def current_aars():
    """AAR dirs of this build (main scope), in resolution order, as listed by the Maven extension."""
    return [l.split(" ", 1)[1] for l in open(os.path.join(target, "aars.txt")).read().splitlines()
            if l.startswith("main ")]


def prepare_aars(known):
    res_dirs, packages, rtxts, stripped = [], [], [], {}
    macros = collect_macros()
    if os.path.exists(os.path.join(work, "aar-res")):
        shutil.rmtree(os.path.join(work, "aar-res"))
    for d in current_aars():
        m = os.path.join(d, "AndroidManifest.xml")
        if not os.path.isfile(m):
            continue
        pkg = re.search(r'package="([^"]+)"', open(m, encoding="utf-8").read()).group(1)
        rtxt = os.path.join(d, "R.txt")
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            rtxts.append((pkg, rtxt))
        src = os.path.join(d, "res")
        if not os.path.isdir(src) or not os.listdir(src):
            continue
        dst = os.path.join(work, "aar-res", os.path.basename(d))
        for sub in sorted(os.listdir(src)):
            if too_new(sub):
                stripped.setdefault("dirs(-vNN>%d)" % FRAMEWORK_API, set()).add(sub)
                continue
            os.makedirs(os.path.join(dst, sub), exist_ok=True)
            for f in os.listdir(os.path.join(src, sub)):
                s, t = os.path.join(src, sub, f), os.path.join(dst, sub, f)
                if f.endswith(".xml"):
                    text = aapt2_to_aapt1(open(s, encoding="utf-8").read(), macros)
                    text, bad = strip_unknown_android_attrs(text, known)
                    for a in bad:
                        stripped.setdefault("android:" + a, set()).add(os.path.basename(d))
                    open(t, "w", encoding="utf-8").write(text)
                else:
                    shutil.copyfile(s, t)
        res_dirs.append(dst)
        packages.append(pkg)
    # aapt2 resolves @id/x before the @+id/x that creates it; aapt1 does not: declare every id up front
    ids = set()
    for f in glob.glob(os.path.join(work, "aar-res", "*", "*", "*.xml")) + glob.glob(os.path.join(app_res, "*", "*.xml")):
        ids.update(re.findall(r'(?<![\w:])@\+?id/([\w.]+)', open(f, encoding="utf-8").read()))
    d = os.path.join(work, "aar-res", "zz-ids", "values")
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "ids.xml"), "w").write("<resources>\n" + "".join(
        '    <item type="id" name="%s" />\n' % i for i in sorted(ids)) + "</resources>\n")
    res_dirs.append(os.path.dirname(d))
    return res_dirs, packages, rtxts, stripped


def parse_committed_r(path):
    """{(type, field): int or [ints]} from the hand-written R.java."""
    text = open(path, encoding="utf-8").read()
    out = {}
    for cls, body in re.findall(r"static\s+final\s+class\s+(\w+)\s*\{(.*?)\n\s*\}", text, flags=re.S):
        for name, val in re.findall(r"int\s+(\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;", body):
            out[(cls, name)] = int(val, 0)
        for name, arr in re.findall(r"int\[\]\s+(\w+)\s*=\s*\{([^}]*)\}", body):
            out[(cls, name)] = [int(x.strip(), 0) for x in arr.split(",") if x.strip()]
    return out


def merge_manifests():
    """A minimal manifest merger: the <application> children (activities, services, receivers, providers,
    meta-data) and <uses-permission>s of every AAR manifest are appended to the app's manifest, once per
    android:name, with ${applicationId} replaced. (No tools:node / tools:replace semantics, no overrides.)"""
    app = open(manifest, encoding="utf-8").read()
    names = set(re.findall(r'android:name="([^"]+)"', app))
    comps, perms = [], []
    for d in current_aars():
        m = os.path.join(d, "AndroidManifest.xml")
        if not os.path.isfile(m):
            continue
        text = open(m, encoding="utf-8").read().replace("${applicationId}", app_pkg)
        text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
        for tag in re.findall(r"<uses-permission\b[^>]*/>", text):
            n = re.search(r'android:name="([^"]+)"', tag)
            if n and n.group(1) not in names:
                names.add(n.group(1)); perms.append(tag)
        body = re.search(r"<application\b[^>]*?(?:/>|>(.*?)</application>)", text, flags=re.S)
        if not body or not body.group(1):
            continue
        for el in re.findall(r"(<(activity|activity-alias|service|receiver|provider|meta-data|uses-library)\b[^>]*?/>|"
                             r"<(activity|activity-alias|service|receiver|provider)\b.*?</\3>)", body.group(1), flags=re.S):
            n = re.search(r'android:name="([^"]+)"', el[0])
            if n and n.group(1) not in names:
                names.add(n.group(1)); comps.append(el[0])
            elif n and el[2]:
                # same component from several AARs (e.g. Firebase's ComponentDiscoveryService): merge children
                for i, c in enumerate(comps):
                    if re.search(r'android:name="%s"' % re.escape(n.group(1)), c.split(">", 1)[0]):
                        kids = [k for k in re.findall(r"<meta-data\b[^>]*/>", el[0]) if k not in c]
                        if c.rstrip().endswith("/>"):
                            c = c.rstrip()[:-2] + ">" + "".join(kids) + "</%s>" % el[2]
                        else:
                            c = c[:c.rindex("</")] + "".join(kids) + c[c.rindex("</"):]
                        comps[i] = c
    app = re.sub(r"(<application\b[^>]*?)\s*/>", r"\1></application>", app, flags=re.S)
    app = app.replace("</application>", "\n".join(comps) + "\n    </application>")
    app = re.sub(r"(<application\b)", "\n".join(perms) + "\n    \\1", app, count=1)
    if "xmlns:tools=" not in app:
        app = app.replace("<manifest ", '<manifest xmlns:tools="http://schemas.android.com/tools" ', 1)
    out = os.path.join(target, "AndroidManifest.xml")
    open(out, "w", encoding="utf-8").write(app)
    return out


def app_resource_names(res):
    """(type, resource name) of everything src/main/res defines."""
    names = set()
    for sub in os.listdir(res):
        rtype = sub.split("-")[0]
        for f in os.listdir(os.path.join(res, sub)):
            p = os.path.join(res, sub, f)
            text = open(p, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
            names.update(("id", i) for i in re.findall(r'@\+id/([\w.]+)', text))
            if rtype != "values":
                names.add((rtype, f.split(".")[0]))
                continue
            for tag, n in re.findall(r'<(string|color|dimen|bool|integer|style|attr|plurals|string-array|integer-array|array|item|declare-styleable)\b[^>]*?\bname="([^"]+)"', text):
                if tag == "declare-styleable" or n.startswith("android:"):
                    continue
                if tag == "item":
                    t = re.search(r'<item\b[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(n), text)
                    if not t:
                        continue
                    tag = t.group(1)
                tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                names.add((tag, n))
    return names


def navigation_as_xml(res):
    """aapt1 has no res/navigation type: move each graph to res/xml*/ and declare the navigation
    resource as a value that references it (<item type="navigation">@xml/...</item>);
    Resources.getXml() follows the reference, so NavInflater and app:navGraph work unchanged."""
    for sub in sorted(os.listdir(res)):
        if sub.split("-")[0] != "navigation":
            continue
        qual = sub[len("navigation"):]
        xml_dir = os.path.join(res, "xml" + qual)
        os.makedirs(xml_dir, exist_ok=True)
        items = []
        for f in sorted(os.listdir(os.path.join(res, sub))):
            name = f.split(".")[0]
            shutil.move(os.path.join(res, sub, f), os.path.join(xml_dir, "nav_graph__" + f))
            items.append('    <item type="navigation" name="%s">@xml/nav_graph__%s</item>' % (name, name))
        os.rmdir(os.path.join(res, sub))
        vdir = os.path.join(res, "values" + qual)
        os.makedirs(vdir, exist_ok=True)
        open(os.path.join(vdir, "navigation_graphs.xml"), "w").write(
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(items) + "\n</resources>\n")


def write_public_xml(dst_res, committed):
    names = app_resource_names(app_res)
    by_field = {(t, n.replace(".", "_")): (t, n) for t, n in names}
    lines, missing = [], []
    for (cls, field), val in sorted(committed.items()):
        if cls == "styleable":
            continue
        if (cls, field) not in by_field:
            missing.append("%s/%s" % (cls, field))
            continue
        t, n = by_field[(cls, field)]
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, n, val))
    # R.java names more resources than res/ holds yet: those stay unpinned (listed in the report)
    os.makedirs(os.path.join(dst_res, "values"), exist_ok=True)
    # aapt1 assigns ids before it reads the @+id/ of layouts: public ids must be declared in values
    ids = sorted(n for (t, n) in (by_field[k] for k in committed if k in by_field) if t == "id")
    open(os.path.join(dst_res, "values", "public_ids.xml"), "w").write(
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" +
        "".join('    <item type="id" name="%s" />\n' % n for n in ids) + "</resources>\n")
    open(os.path.join(dst_res, "values", "public.xml"), "w").write(
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java -->\n<resources>\n" + "\n".join(lines) + "\n</resources>\n")
    return len(lines), missing


def read_rtxt(path):
    ints, arrays = {}, {}
    for line in open(path, encoding="utf-8"):
        p = line.split(None, 3)
        if len(p) < 4:
            continue
        if p[0] == "int[]":
            arrays[p[2]] = [int(x.strip(), 16) for x in p[3].strip().strip("{}").split(",") if x.strip()]
        else:
            ints[(p[1], p[2])] = int(p[3].strip(), 0)
    return ints, arrays


def write_library_r(rtxts, merged_ints):
    """R.java per AAR package, from its R.txt, with ids of the merged table; styleables re-sorted."""
    missing = 0
    for pkg in sorted({p for p, _ in rtxts}):
        ints, arrays = {}, {}
        for p, path in rtxts:
            if p == pkg:
                i, a = read_rtxt(path)
                ints.update(i); arrays.update(a)
        classes = {}
        for (t, n), v in ints.items():
            if t == "styleable":
                continue
            mv = merged_ints.get((t, n))
            if mv is None:
                missing += 1
                mv = 0
            classes.setdefault(t, []).append("        public static int %s = 0x%08x;" % (n, mv))
        # index entries "<styleable>_<attr>" belong to the longest styleable name that prefixes them
        owner = {}
        for (t, n), v in ints.items():
            if t != "styleable":
                continue
            cands = [a for a in arrays if n.startswith(a + "_")]
            if cands:
                sn = max(cands, key=len)
                owner.setdefault(sn, {})[v] = n[len(sn) + 1:]
        for sname, old in arrays.items():
            idx = owner.get(sname, {})
            attrs = []
            for i, oldid in enumerate(old):
                an = idx.get(i)
                if oldid >> 24 == 0x01 or an is None:
                    attrs.append((oldid, an or "unknown%d" % i))
                else:
                    mv = merged_ints.get(("attr", an))
                    if mv is None:
                        missing += 1
                        mv = 0
                    attrs.append((mv, an))
            attrs.sort(key=lambda x: x[0] & 0xffffffff)
            lst = classes.setdefault("styleable", [])
            lst.append("        public static int[] %s = { %s };" % (sname, ", ".join("0x%08x" % a for a, _ in attrs)))
            for i, (_, an) in enumerate(attrs):
                lst.append("        public static int %s_%s = %d;" % (sname, an, i))
        d = os.path.join(gen_r, pkg.replace(".", "/"))
        os.makedirs(d, exist_ok=True)
        body = "\n".join("    public static final class %s {\n%s\n    }" % (c, "\n".join(sorted(set(v))))
                         for c, v in sorted(classes.items()))
        open(os.path.join(d, "R.java"), "w").write(
            "/* generated by tools/android_res.py from the AAR's R.txt */\npackage %s;\n\npublic final class R {\n%s\n}\n" % (pkg, body))
    return missing


# packages of the in-house library whose files import an R of their own; a non-namespaced build gives each
# of them the whole merged table (co.solvaza.library.extension gets none: its "R" is a log function)
EXTRA_R_PACKAGES = ("co.solvaza.library", "co.solvaza.library.base", "co.solvaza.library.common")


def write_extra_r(merged_ints, merged_arrays):
    classes = {}
    for (t, n), v in merged_ints.items():
        classes.setdefault(t, []).append("        public static int %s = 0x%08x;" % (n, v) if t != "styleable"
                                         else "        public static int %s = %d;" % (n, v))
    for n, ids in merged_arrays.items():
        classes.setdefault("styleable", []).append(
            "        public static int[] %s = { %s };" % (n, ", ".join("0x%08x" % i for i in ids)))
    body = "\n".join("    public static final class %s {\n%s\n    }" % (c, "\n".join(sorted(v)))
                     for c, v in sorted(classes.items()))
    for pkg in EXTRA_R_PACKAGES:
        d = os.path.join(gen_r, pkg.replace(".", "/"))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write(
            "/* generated by tools/android_res.py from the merged table */\npackage %s;\n\npublic final class R {\n%s\n}\n"
            % (pkg, body))


def main():
    n = len(current_aars())
    known = framework_attrs()
    res_dirs, packages, rtxts, stripped = prepare_aars(known)
    committed = parse_committed_r(committed_r)
    app_copy = os.path.join(work, "app-res")
    if os.path.exists(app_copy):
        shutil.rmtree(app_copy)
    shutil.copytree(app_res, app_copy)
    navigation_as_xml(app_copy)
    pinned, unpinned = write_public_xml(app_copy, committed)
    merged_manifest = merge_manifests()
    sym_dir = os.path.join(work, "symbols")
    aapt_r = os.path.join(work, "aapt-r")
    for d in (sym_dir, aapt_r, gen_r):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    cmd = [AAPT, "package", "-f", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
           "-M", merged_manifest, "-I", FRAMEWORK, "-S", app_copy]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-F", os.path.join(target, "resources.ap_"), "-J", aapt_r, "--output-text-symbols", sym_dir]
    open(os.path.join(work, "aapt-command.txt"), "w").write(" ".join(cmd) + "\n")
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed (command in %s)" % os.path.join(work, "aapt-command.txt"))
    merged_ints, merged_arrays = read_rtxt(os.path.join(sym_dir, "R.txt"))
    # check the committed R.java against what aapt assigned
    bad = []
    for (cls, field), val in committed.items():
        if "%s/%s" % (cls, field) in unpinned or (cls == "styleable" and not any(
                field == a or field.startswith(a + "_") for a in merged_arrays)):
            continue
        if isinstance(val, list):
            got = merged_arrays.get(field)
        elif cls == "styleable":
            got = merged_ints.get(("styleable", field))
        else:
            got = merged_ints.get((cls, field))
        if got != val:
            bad.append("%s.%s: R.java %s, aapt %s" % (cls, field, val, got))
    if bad:
        sys.exit("committed R.java disagrees with the resource table:\n  " + "\n  ".join(bad))
    missing = write_library_r(rtxts, merged_ints)
    write_extra_r(merged_ints, merged_arrays)
    with open(os.path.join(work, "report.txt"), "w") as rep:
        rep.write("aars: %d, " % n)
        rep.write("aar res dirs: %d, aar R packages: %d, pinned ids: %d, library symbols without a merged id: %d\n"
                  % (len(res_dirs), len({p for p, _ in rtxts}), pinned, missing))
        rep.write("R.java fields without a resource yet: %d\n" % len(unpinned))
        for k, v in sorted(stripped.items()):
            rep.write("stripped %s: %s\n" % (k, " ".join(sorted(v))))
    print(open(os.path.join(work, "report.txt")).read().splitlines()[0])


if __name__ == "__main__":
    main()
