#!/usr/bin/env python3
"""The full compile: every source file, the pending list ignored (build/left-out.txt still applies).

Compiles the Kotlin files (kotlinc, with the Java files as sources) and the Java files (javac, on the
classes of the staged build and of Kotlin), then prints the errors grouped by file, and a count of
files with errors for each part of the project.

  python3 build/compile_all.py                 errors by file, and the count by part
  python3 build/compile_all.py --part core     only that part's files
  python3 build/compile_all.py --fixpoint      also shrinks build/pending.txt to the files that do not
                                               compile with what is built
"""
import collections
import os
import re
import shutil
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
STAGED = os.path.join(TARGET, 'staged-src')
STAGED_STUBS = os.path.join(TARGET, 'staged-stubs')
R_DIR = os.path.join(TARGET, 'generated-sources', 'r')
PENDING = os.path.join(ROOT, 'build', 'pending.txt')
LEFT_OUT = os.path.join(ROOT, 'build', 'left-out.txt')

# The parts of the work (shared/GUIDE.md): first match of a path below src/main/java wins; M is the
# path of the app's main package, from the manifest.
M = re.search(r'package\s*=\s*"([\w.]+)"', open(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
                                                   encoding='utf-8').read()).group(1).replace('.', '/')
PARTS = [
    ('sign-in', M + r'/ui/landing/|^api/(auth|rpc)/|/api/(auth|rpc)/|signin|auth2|com/obnevio/login|ssologin'),
    ('billing', r'billing|payment|vending|upsell|market'),
    ('ink, markup and PDF', r'eninkcontrol|skitchkit|markup|/pdf|^pdf|^app/pdf|daltetro'),
    ('camera and capture', r'multishotcamera|android/camera|pagecam|cardscan|android/collect|/collect/'),
    ('editor', M + r'/note/|' + M + r'/ui/note/|android/ce/|/audio/|sharing|/share/|^share|clipper'),
    ('scanner app', r'^com/obnevio/'),
    ('notes UI', M + r'/(ui|messages|help|widget|notifications|preferences|tiers)/'),
    ('core', r'.'),
]


def part_of(rel):
    for name, pattern in PARTS:
        if re.search(pattern, rel):
            return name
    return 'core'


def mvn(*args):
    subprocess.run(['mvn', '-q'] + list(args), cwd=ROOT, check=True)


def classpath(profile=None):
    out = os.path.join(TARGET, 'cp-%s.txt' % (profile or 'compile'))
    mvn(*((['-P' + profile] if profile else []) +
          ['dependency:build-classpath', '-Dmdep.outputFile=' + out, '-Dmdep.includeScope=compile']))
    return open(out).read().strip()


def sources(ext):
    found = []
    for d in (STAGED, STAGED_STUBS, R_DIR):
        for base, _, names in os.walk(d):
            found += [os.path.join(base, n) for n in names if n.endswith(ext)]
    return found


def rel(path):
    """A staged file's path below src/main/java (stubs: ../../../stubs/src/main/java/...)."""
    if path.startswith(STAGED_STUBS):
        return os.path.join('../../../stubs/src/main/java', os.path.relpath(path, STAGED_STUBS))
    return os.path.relpath(path, STAGED) if path.startswith(STAGED) else path


def parse(output, pattern):
    errors = collections.defaultdict(list)
    for line in output.splitlines():
        m = re.match(pattern, line)
        if m:
            errors[m.group('file')].append('%s: %s' % (m.group('line'), m.group('msg')))
    return errors


POM = open(os.path.join(ROOT, 'pom.xml')).read()
# The Kotlin flags and the parcelize plugin's version are pom.xml's, as the build's antrun step uses them.
KOTLIN_ARGS = re.search(r'<kotlin.args>([^<]+)', POM).group(1).split()
PARCELIZE = os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin/kotlin-parcelize-compiler/%s/'
                               'kotlin-parcelize-compiler-%s.jar' % ((re.search(r'<kotlin.version>([^<]+)', POM).group(1),) * 2))


def compile_all():
    # The staged build's classes (Kotlin's among them) are what javac sees when Kotlin as a whole fails.
    subprocess.run(['mvn', '-q', 'compile'], cwd=ROOT, capture_output=True)
    mvn('-Dpending.list=-', 'generate-sources')
    cp = classpath() + os.pathsep + os.path.join(TARGET, 'classes')
    tools = classpath('kotlinc')
    kotlin_out = os.path.join(TARGET, 'full-kotlin')
    args = os.path.join(TARGET, 'kotlinc.args')
    # Kotlin compiles only as a whole: the files with errors are set aside and the rest compiled again,
    # so that javac sees every Kotlin class that compiles.
    kotlin = sources('.kt')
    errors, log, k = {}, '', None
    for _ in range(20):
        with open(args, 'w') as f:
            f.write('\n'.join(KOTLIN_ARGS + ['-Xplugin=' + PARCELIZE,
                               '-nowarn', '-cp', cp, '-d', kotlin_out,
                               '-Xjava-source-roots=' + ','.join((STAGED, STAGED_STUBS, R_DIR))] + kotlin))
        shutil.rmtree(kotlin_out, ignore_errors=True)
        k = subprocess.run(['java', '-Xmx8g', '-cp', tools, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + args],
                           capture_output=True, text=True)
        log += k.stdout + k.stderr
        found = parse(k.stdout + k.stderr, r'^(?P<file>[^:\s]+\.kt):(?P<line>\d+):\d+: error: (?P<msg>.*)$')
        errors.update(found)
        failed = {os.path.abspath(f) for f in found}
        if k.returncode == 0 or not failed:
            break
        kotlin = [f for f in kotlin if os.path.abspath(f) not in failed]
    open(os.path.join(TARGET, 'full-kotlin.log'), 'w').write(log)
    jcp = (kotlin_out + os.pathsep if k.returncode == 0 else '') + cp
    java_args = os.path.join(TARGET, 'javac.args')
    with open(java_args, 'w') as f:
        f.write('\n'.join(['-proc:none', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000',
                           '-XDshould-stop.ifError=FLOW', '-d', os.path.join(TARGET, 'full-java'), '-cp', jcp]
                          + sources('.java')))
    j = subprocess.run(['javac', '-J-Xmx8g', '@' + java_args], capture_output=True, text=True)
    open(os.path.join(TARGET, 'full-javac.log'), 'w').write(j.stdout + j.stderr)
    if 'An exception has occurred in the compiler' in j.stdout + j.stderr:
        print('javac crashed: errors after the crash are not reported')
    errors.update(parse(j.stdout + j.stderr, r'^(?P<file>/[^:]+\.java):(?P<line>\d+): error: (?P<msg>.*)$'))
    return {rel(os.path.abspath(f)): e for f, e in errors.items()}


def read_list(path):
    if not os.path.isfile(path):
        return []
    return [l.strip() for l in open(path, encoding='utf-8') if l.strip() and not l.startswith('#')]


def main():
    argv = sys.argv[1:]
    part = argv[argv.index('--part') + 1] if '--part' in argv else None
    errors = compile_all()
    by_part = collections.Counter()
    for f in sorted(errors):
        by_part[part_of(f)] += 1
        if part and part_of(f) != part:
            continue
        print('== %s (%s)' % (f, part_of(f)))
        for e in errors[f][:20]:
            print('   ' + e)
    print('\nfiles with errors, by part:')
    for name, _ in PARTS:
        print('  %-22s %d' % (name, by_part[name]))
    print('  %-22s %d' % ('all', sum(by_part.values())))
    if '--fixpoint' in argv:
        fixpoint(errors)


def fixpoint(errors):
    """Shrinks the pending list to the files with errors of their own, then adds back what the staged
    build still fails on (the files that use them), until it compiles."""
    header = [l for l in open(PENDING, encoding='utf-8') if l.startswith('#')] if os.path.isfile(PENDING) else []
    out = set(os.path.normpath('src/main/java/' + f) for f in errors if not f.startswith('/'))
    if read_list(PENDING):
        out &= set(read_list(PENDING))
    while True:
        with open(PENDING, 'w', encoding='utf-8') as f:
            f.write(''.join(header) + ''.join(p + '\n' for p in sorted(out)))
        r = subprocess.run(['mvn', '-q', 'compile'], cwd=ROOT, capture_output=True, text=True)
        if r.returncode == 0:
            return
        new = set()
        for m in re.finditer(r'(?:e: file://|ERROR\S* )(/[^:\s]+\.(?:kt|java))', r.stdout + r.stderr):
            if m.group(1).startswith((STAGED, STAGED_STUBS)):
                new.add(os.path.normpath('src/main/java/' + rel(m.group(1))))
        if not new - out:
            sys.stdout.write(r.stdout[-5000:])
            sys.exit('fixpoint: the build fails outside the sources')
        out |= new
        print('fixpoint: %d pending' % len(out))


if __name__ == '__main__':
    main()
