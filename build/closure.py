#!/usr/bin/env python3
"""Finds the largest set of the first commit's sources that compiles as a closed set, and writes the
rest into pom.xml's compiler excludes (between the OUT-OF-BUILD marker and </excludes>).

Run from the checkout after `mvn -B generate-sources` (R and the unpacked AARs):
  python3 build/closure.py            # rewrite the excludes
  python3 build/closure.py --errors   # print the errors of one whole-tree compile, file by file
"""
import glob, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
MAIN = 'src/main/java'


def classpath():
    out = 'target/closure-cp.txt'
    if not os.path.exists(out):
        subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + out,
                        '-Dmdep.includeScope=compile'], check=True)
    jars = [p for p in open(out).read().strip().split(os.pathsep) if p.endswith('.jar')]
    jars += sorted(p for p in glob.glob('target/aar/x/*/classes.jar') if not os.path.basename(os.path.dirname(p)).startswith('androidx.test'))
    return os.pathsep.join(jars)


def sources(base):
    return sorted(os.path.join(d, f) for d, _, fs in os.walk(base) for f in fs if f.endswith('.java'))


def compile_errors(files, cp):
    with tempfile.TemporaryDirectory() as out:
        args = os.path.join(out, 'args')
        open(args, 'w').write('\n'.join(files))
        r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                            '-source', '8', '-target', '8', '-sourcepath', '', '-cp', cp, '-d', out, '@' + args],
                           capture_output=True, text=True)
    errs, last = {}, None
    for line in r.stderr.splitlines():
        m = re.match(r'^(.*\.java):(\d+): error: (.*)$', line)
        if m:
            last = errs.setdefault(os.path.relpath(m.group(1), ROOT), [])
            last.append(m.group(2) + ': ' + m.group(3))
        elif last is not None and re.match(r'^\s+(symbol|location):', line):
            last[-1] += ' | ' + line.strip()
    return errs, r.returncode


def main():
    cp = classpath()
    fixed = sources('stubs/src') + sources('stubs/server/src') + sources('target/generated-sources/r')
    own = sources(MAIN)
    if '--errors' in sys.argv:
        errs, _ = compile_errors(fixed + own, cp)
        for f in sorted(errs):
            for e in errs[f]:
                print(f + ':' + e)
        return
    inset = list(own)
    while True:
        errs, rc = compile_errors(fixed + inset, cp)
        bad = [f for f in errs if f not in inset]
        if bad:
            sys.exit('errors outside the first commit\'s files:\n' + '\n'.join(f + ':' + errs[f][0] for f in bad))
        if not errs:
            if rc:
                sys.exit('javac failed without file errors')
            break
        inset = [f for f in inset if f not in errs]
        print(len(inset), 'compile so far', file=sys.stderr)
    out = [os.path.relpath(f, MAIN) for f in own if f not in inset]
    pom = open('pom.xml').read()
    head, rest = pom.split('<!-- OUT-OF-BUILD', 1)
    marker, tail = rest.split('-->', 1)
    tail = tail[tail.index('          </excludes>'):]
    body = ''.join('            <exclude>%s</exclude>\n' % f for f in out)
    open('pom.xml', 'w').write(head + '<!-- OUT-OF-BUILD' + marker + '-->\n' + body + tail)
    print('%d of %d files compile; %d excluded' % (len(inset), len(own), len(out)))


if __name__ == '__main__':
    main()
