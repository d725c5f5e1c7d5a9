#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

Puts the classes of the AndroidX / Material AARs on the class path (unzipped into
target/classes, test-only AARs into target/test-classes), links the app's resources with the
libraries' resources through Debian's aapt into target/resources.ap_, writes the app's R and one
R class per library package, and the test_config.properties that Robolectric reads.

Usage: android_resources.py <project dir> <framework-res.apk>
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE, FRAMEWORK = sys.argv[1], sys.argv[2]
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aars")
CLEAN_RES = os.path.join(TARGET, "aar-res")
R_SRC = os.path.join(TARGET, "generated-sources", "r")
SYMBOLS = os.path.join(TARGET, "r-symbols")
APP_PACKAGE = "com.norvitia.fitzeeerun"
# The first commit holds androidx.cardview.R with its own numbers.
KEEP_R = {"androidx.cardview"}
# android: attributes that API 29's framework-res does not define.
NEW_ANDROID_ATTRS = {"lStar"}


def unzip_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            with zipfile.ZipFile(io.BytesIO(z.read(name))) as j:
                for entry in j.namelist():
                    if not entry.startswith("META-INF") and not entry.endswith("/"):
                        j.extract(entry, out)


def manifest_package(z):
    m = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml"))
    return m.group(1).decode()


def qualifier_too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) >= 30


def clean_values(text):
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        block = re.sub(r'<attr [^>]*name="android:[^>]*>',
                       lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
        for attr in NEW_ANDROID_ATTRS:
            block = block.replace('name="android:%s"' % attr, 'name="android_%s" format="float"' % attr)
        return block

    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def clean_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        if qualifier_too_new(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dst, folder, name)
            if not name.endswith(".xml"):
                shutil.copy(path, out)
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            if folder.startswith("values"):
                text = clean_values(text)
            else:
                text = text.replace('="@id/', '="@+id/')
            with open(out, "w", encoding="utf-8") as f:
                f.write(text)


def read_symbols(text):
    """R.txt lines: '<int|int[]> <type> <name> <value>'."""
    return [tuple(parts) for parts in (line.split(None, 3) for line in text.splitlines()) if len(parts) == 4]


def write_library_r(package, symbols, ids):
    by_type = {}
    for kind, rtype, name, _ in symbols:
        by_type.setdefault(rtype, {})[name] = kind
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for name, kind in sorted(by_type[rtype].items()):
            value = ids.get((rtype, name), "{ }" if kind == "int[]" else "0")
            lines.append("    public static %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(R_SRC, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    for folder in (CLEAN_RES, R_SRC, SYMBOLS):
        shutil.rmtree(folder, ignore_errors=True)
        os.makedirs(folder)
    main_aars = sorted(os.listdir(os.path.join(AARS, "main")))
    test_aars = [a for a in sorted(os.listdir(os.path.join(AARS, "test"))) if a not in main_aars]
    for aar in test_aars:
        unzip_classes(os.path.join(AARS, "test", aar), os.path.join(TARGET, "test-classes"))

    libraries = {}  # package -> symbols
    macros = {}
    raw = os.path.join(TARGET, "aar-raw")
    shutil.rmtree(raw, ignore_errors=True)
    for aar in main_aars:
        path = os.path.join(AARS, "main", aar)
        unzip_classes(path, os.path.join(TARGET, "classes"))
        with zipfile.ZipFile(path) as z:
            package = manifest_package(z)
            names = z.namelist()
            if "R.txt" in names:
                symbols = read_symbols(z.read("R.txt").decode())
                if symbols and package not in KEEP_R:
                    libraries.setdefault(package, []).extend(symbols)
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res:
                z.extractall(os.path.join(raw, aar), res)
                for n in res:
                    if "/values" in n and n.endswith(".xml"):
                        text = z.read(n).decode("utf-8")
                        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                            macros[name] = value.strip()

    res_dirs = [os.path.join(BASE, "src", "main", "res")]
    for aar in sorted(os.listdir(raw)) if os.path.isdir(raw) else []:
        dst = os.path.join(CLEAN_RES, aar)
        clean_res(os.path.join(raw, aar, "res"), dst, macros)
        res_dirs.append(dst)

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-J", R_SRC, "-F", os.path.join(TARGET, "resources.ap_"), "--output-text-symbols", SYMBOLS]
    for d in res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)

    ids = {}
    with open(os.path.join(SYMBOLS, "R.txt")) as f:
        for kind, rtype, name, value in read_symbols(f.read()):
            ids[(rtype, name)] = value
    for package, symbols in libraries.items():
        write_library_r(package, symbols, ids)

    config = os.path.join(TARGET, "generated-test-resources", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
