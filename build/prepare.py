#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

1. Stages src/main/java into target/staged-src and stubs/src/main/java into target/staged-stubs,
   leaving out the files named in build/left-out.txt and in the pending list (argument 1; '-' means none: the full compile).
2. Unpacks the Android libraries (AARs) that Maven copied to target/aars: their classes go to
   target/classes (so they are on every class path), their res/ to aapt2.
3. Pins the resource ids that the sources' R files give (target/generated-res/values/public.xml),
   for the resources that res/ and the libraries define.
4. Runs aapt2: R classes for the app's package, for each package whose R the code uses and that
   has no R of its own in the build, and for each library; target/resources.ap_ for Robolectric,
   named in com/android/tools/test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src', 'main', 'java')
TARGET = os.path.join(ROOT, 'target')
STAGED = os.path.join(TARGET, 'staged-src')
STUBS = os.path.join(ROOT, 'stubs', 'src', 'main', 'java')
STAGED_STUBS = os.path.join(TARGET, 'staged-stubs')
R_DIR = os.path.join(TARGET, 'generated-sources', 'r')
CLASSES = os.path.join(TARGET, 'classes')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
# The app's id (what Gradle calls applicationId): AppConfig.SupportedApp, the FileProvider authority and the
# default process name give it. The manifest's package is the namespace of R.
APPLICATION_ID = 'com.obnevio.scannable'
RES = os.path.join(ROOT, 'src', 'main', 'res')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_FILE = re.compile(r'R(\$\w+)?(\.\d+)?\.(java|kt)$')


def pending(path):
    if path == '-' or not os.path.isfile(path):
        return set()
    with open(path, encoding='utf-8') as f:
        return {l.strip() for l in f if l.strip() and not l.startswith('#')}


def stage(skip):
    staged = []
    for base, out in ((SRC, STAGED), (STUBS, STAGED_STUBS)):
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        for d, _, files in os.walk(base):
            for name in files:
                src = os.path.join(d, name)
                rel = os.path.relpath(src, ROOT)
                if rel in skip or not name.endswith(('.java', '.kt')):
                    continue
                dst = os.path.join(out, os.path.relpath(src, base))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copyfile(src, dst)
                staged.append(dst)
    return staged


def r_packages(staged):
    """Packages whose R the staged code uses, less those with an R of their own in the build."""
    used, own = set(), set()
    for path in staged:
        with open(path, encoding='utf-8', errors='replace') as f:
            text = f.read()
        pkg = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        pkg = pkg.group(1) if pkg else ''
        if R_FILE.match(os.path.basename(path)):
            own.add(pkg)
            continue
        imported = re.findall(r'^\s*import\s+([\w.]+)\.R\s*;?\s*$', text, re.M)
        used.update(imported)
        if not imported and re.search(r'(?<![\w.])R\.\w+\.\w+', text):
            used.add(pkg)
    return used - own


def unpack_aars():
    """Returns [(package, res dir)] of the libraries."""
    libs = []
    aars = os.path.join(TARGET, 'aars')
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith('.aar'):
            continue
        out = os.path.join(TARGET, 'aar', name[:-4])
        aar = os.path.join(aars, name)
        if not os.path.isdir(out) or os.path.getmtime(out) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            libdir = os.path.join(out, 'libs')
            jars = [os.path.join(libdir, j) for j in os.listdir(libdir)] if os.path.isdir(libdir) else []
            for jar in [os.path.join(out, 'classes.jar')] + jars:
                if jar.endswith('.jar') and os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(CLASSES)
            # The framework-res of Android 10 lacks the attributes newer than it (core's android:lStar),
            # so aapt2 can't link them.
            values = os.path.join(out, 'res', 'values', 'values.xml')
            if os.path.isfile(values):
                with open(values, encoding='utf-8') as f:
                    text = re.sub(r'\s*<attr name="android:lStar"/>', '', f.read())
                with open(values, 'w', encoding='utf-8') as f:
                    f.write(text)
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            pkg = re.search(r'package\s*=\s*"([\w.]+)"', f.read()).group(1)
        res = os.path.join(out, 'res')
        libs.append((pkg, res if os.path.isdir(res) and os.listdir(res) else None))
    return libs


def source_ids():
    """(type, name) -> [(rank, id)], from the R files in the sources, in their order.

    The R files in the app's id's package are the app's own table. A file that gives one of its names
    another id of the same type byte comes from another build (its ids of that type stand shifted, so
    at its numbers the code means other resources): its ids of that type are left out."""
    ids = {}
    files = []
    for d, _, names in os.walk(SRC):
        files += [os.path.join(d, n) for n in names if R_FILE.match(n) and n.endswith('.java')]
    # The app's own full table first, then the others in a fixed order.
    files.sort(key=lambda p: (os.path.basename(p) != 'R.java', p))
    rows = []
    for rank, path in enumerate(files):
        with open(path, encoding='utf-8', errors='replace') as f:
            text = f.read()
        m = re.match(r'R\$(\w+)', os.path.basename(path))
        kind = m.group(1) if m else None
        for line in text.splitlines():
            c = re.search(r'class\s+(\w+)\s*\{', line)
            if c and not m and c.group(1) != 'R':
                kind = c.group(1)
            for name, value in re.findall(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\b', line):
                if kind != 'styleable':
                    rows.append((rank, path, kind, name, int(value, 0)))
    app = os.path.join(SRC, *APPLICATION_ID.split('.')) + os.sep
    own = {(kind, name): value for _, path, kind, name, value in rows if path.startswith(app)}
    other = {(path, kind) for _, path, kind, name, value in rows
             if own.get((kind, name), value) >> 16 == value >> 16 and own.get((kind, name), value) != value}
    for rank, path, kind, name, value in rows:
        if (path, kind) not in other:
            ids.setdefault((kind, name), []).append((rank, value))
    return ids


VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'plurals': 'plurals',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'bool': 'bool',
              'integer': 'integer', 'attr': 'attr', 'fraction': 'fraction', 'drawable': 'drawable'}


def defined(res_dirs):
    """(type, name) of every resource that the res dirs define."""
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split('-')[0]
            path = os.path.join(res, folder)
            for name in os.listdir(path):
                full = os.path.join(path, name)
                if kind != 'values':
                    found.add((kind, name.split('.')[0]))
                if not name.endswith('.xml'):
                    continue
                with open(full, encoding='utf-8', errors='replace') as f:
                    text = f.read()
                found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
                if kind != 'values':
                    continue
                for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?)/?>', text):
                    n = re.search(r'\bname\s*=\s*"([\w.:]+)"', attrs)
                    if not n or n.group(1).startswith('android:'):
                        continue
                    if tag == 'item':
                        t = re.search(r'\btype\s*=\s*"(\w+)"', attrs)
                        if t:
                            found.add((t.group(1), n.group(1)))
                    elif tag == 'declare-styleable':
                        continue
                    elif tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], n.group(1).replace('.', '_')
                                   if tag != 'style' else n.group(1)))
    return found


def public_xml(res_dirs):
    ids = source_ids()
    out = os.path.join(TARGET, 'generated-res', 'values')
    os.makedirs(out, exist_ok=True)
    # Ids that res/ pins itself stay; where two R files give one id to two names, the first file wins.
    # A type byte stands for one type and a type has one byte, res/'s own pins first. Where R files
    # give one name ids of different bytes (the app's R.java gives attr 0x7f03, the byte that res/
    # pins array at; R$attr.java and the code's numbers give it 0x7f04), the first file whose byte
    # fits names the id; an id whose byte fits no pin so far is left to aapt2.
    used, pinned, byte_of, type_of = set(), set(), {}, {}
    for d, _, names in os.walk(RES):
        for n in names:
            with open(os.path.join(d, n), encoding='utf-8', errors='replace') as f:
                for kind, name, value in re.findall(
                        r'<public\s+type="(\w+)"\s+name="([\w.]+)"\s+id="(0x[0-9a-fA-F]+)"', f.read()):
                    used.add(int(value, 16))
                    pinned.add((kind, name))
                    byte_of.setdefault(kind, int(value, 16) >> 16 & 0xff)
                    type_of.setdefault(int(value, 16) >> 16 & 0xff, kind)
    found = []
    for kind, name in defined(res_dirs) - pinned:
        key = (kind, name.replace('.', '_'))
        fits = [(rank, value) for rank, value in ids.get(key, ())
                if byte_of.get(kind, value >> 16 & 0xff) == value >> 16 & 0xff
                and type_of.get(value >> 16 & 0xff, kind) == kind]
        if fits:
            found.append((fits[0], kind, name))
    rows = []
    for (_, value), kind, name in sorted(found):
        byte = value >> 16 & 0xff
        if value in used or byte_of.get(kind, byte) != byte or type_of.get(byte, kind) != kind:
            continue
        used.add(value)
        byte_of[kind], type_of[byte] = byte, kind
        rows.append('  <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
    with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(rows))
    return os.path.dirname(out)


def aapt(packages, libs):
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    lib_res = [(p, r) for p, r in libs if r]
    generated = public_xml([RES] + [r for _, r in lib_res])
    main = re.search(r'package\s*=\s*"([\w.]+)"', open(MANIFEST, encoding='utf-8').read()).group(1)
    extra = sorted((packages | {p for p, _ in libs}) - {main})
    compiled = os.path.join(TARGET, 'compiled-res')
    shutil.rmtree(compiled, ignore_errors=True)
    os.makedirs(compiled)

    def compile_res(res, name):
        out = os.path.join(compiled, name + '.zip')
        subprocess.run(['aapt2', 'compile', '--dir', res, '-o', out], check=True)
        return out

    cmd = ['aapt2', 'link', '-o', os.path.join(TARGET, 'resources.ap_'), '-I', FRAMEWORK,
           '--manifest', MANIFEST, '--rename-manifest-package', APPLICATION_ID, '--java', R_DIR,
           '--auto-add-overlay', compile_res(generated, 'public')]
    # Overlays: the last one given wins. The app's res/ comes last, so it wins over the libraries, and
    # the libraries come in reverse order, so the first (by name) wins among them, as aapt1's -S order
    # (the first wins) had it.
    for i, (_, r) in reversed(list(enumerate(lib_res))):
        cmd += ['-R', compile_res(r, '%02d-%s' % (i, os.path.basename(os.path.dirname(r))))]
    cmd += ['-R', compile_res(RES, 'res')]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    config = os.path.join(CLASSES, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    merged = os.path.join(TARGET, 'AndroidManifest.xml')
    with open(merged, 'w', encoding='utf-8') as f:
        f.write(re.sub(r'package\s*=\s*"[\w.]+"', 'package="%s"' % APPLICATION_ID, open(MANIFEST, encoding='utf-8').read(), 1))
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (merged, os.path.join(TARGET, 'resources.ap_'), ASSETS, main))


def main():
    left_out = pending(os.path.join(ROOT, 'build', 'left-out.txt'))
    staged = stage(left_out | pending(sys.argv[1] if len(sys.argv) > 1 else '-'))
    libs = unpack_aars()
    aapt(r_packages(staged), libs)


if __name__ == '__main__':
    main()
