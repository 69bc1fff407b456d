#!/usr/bin/env python3
"""Build step for the Android parts Maven can't handle (run by maven-antrun-plugin in generate-sources).

Unzips each AAR's classes onto the class paths (main AARs into target/classes, test-only ones into
target/test-classes), then runs Debian's aapt once over the app's res and every AAR's res to make
target/resources.ap_ (read by Robolectric) and the libraries' R classes (target/generated-sources/r).
The app's own R.java is committed, so aapt's copy of it is dropped. Nothing is redone when the
inputs are unchanged.
Usage: android.py <project dir> <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, 'target')
res_dir = os.path.join(base, 'src', 'main', 'res')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
ap = os.path.join(target, 'resources.ap_')
gen = os.path.join(target, 'generated-sources', 'r')

def paths(name):
    with open(os.path.join(target, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]

all_aars, main_aars = paths('aars-all.txt'), set(paths('aars-main.txt'))
inputs = [manifest, os.path.join(base, 'pom.xml'), __file__] + [
    os.path.join(d, f) for d, _, fs in os.walk(res_dir) for f in fs]
if os.path.exists(ap) and os.path.isdir(gen) and os.path.getmtime(ap) > max(map(os.path.getmtime, inputs)):
    sys.exit(0)

unpacked = os.path.join(target, 'aar')
shutil.rmtree(unpacked, ignore_errors=True)
framework_attrs = set(re.findall(r'android:attr/([\w.]+)', subprocess.run(
    ['aapt', 'dump', 'resources', framework], capture_output=True, text=True, check=True).stdout))

def fix_res(folder):
    """aapt v1 rejects <id name=".."/> and framework attributes newer than its framework-res."""
    for d, _, fs in os.walk(folder):
        for f in fs:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(d, f)
            with open(p, encoding='utf-8') as h:
                text = h.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            unknown = lambda n: n not in framework_attrs
            new = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), new)
            new = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: '' if unknown(m.group(1)) else m.group(0), new)
            new = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown(m.group(1)) else m.group(0), new)
            if new != text:
                with open(p, 'w', encoding='utf-8') as h:
                    h.write(new)

res_args, packages = [], []
for aar in all_aars:
    out = os.path.join(unpacked, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    classes = os.path.join(target, 'classes' if aar in main_aars else 'test-classes')
    for jar in [os.path.join(out, 'classes.jar')] + [os.path.join(out, 'libs', j) for j in
                                                      (os.listdir(os.path.join(out, 'libs')) if os.path.isdir(os.path.join(out, 'libs')) else [])]:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    if os.path.isdir(os.path.join(out, 'res')):
        fix_res(os.path.join(out, 'res'))
        res_args += ['-S', os.path.join(out, 'res')]
    rtxt = os.path.join(out, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as h:
            packages.append(re.search(r'package="([^"]+)"', h.read()).group(1))

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework,
                '-S', res_dir] + res_args + ['--extra-packages', ':'.join(sorted(set(packages))),
                '-J', gen, '-F', ap], check=True)
shutil.rmtree(os.path.join(gen, 'com', 'syrilio', 'play'))
