#!/usr/bin/env python3
"""Builds R.java and target/resources.ap_ with Debian's aapt (aapt 1, framework-res of API 29).

Called by the pom (antrun, generate-sources): aapt.py <basedir> <target> <framework-res.apk>.
The unpacked AARs' values are first rewritten into a form aapt 1 reads.
"""
import glob, os, re, subprocess, sys

base, target, framework = sys.argv[1:4]
res_dirs, packages = [], []
for aar in sorted(glob.glob(f'{target}/aars/*/*/')):
    manifest = os.path.join(aar, 'AndroidManifest.xml')
    if not os.path.exists(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    res = os.path.join(aar, 'res')
    if os.path.isdir(res):
        for xml in glob.glob(f'{res}/values*/*.xml'):
            text = open(xml, encoding='utf-8').read()
            fixed = text.replace('<id ', '<item type="id" ').replace('</id>', '</item>') \
                .replace('<attr name="android:lStar"/>', '')
            if fixed != text:
                open(xml, 'w', encoding='utf-8').write(fixed)
        res_dirs += ['-S', res]
    if package not in packages and package != 'ru.veltalix.garage':
        packages.append(package)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', f'{base}/src/main/AndroidManifest.xml',
       '-S', f'{base}/src/main/res', *res_dirs, '-I', framework, '-J', f'{target}/generated-sources/r',
       '--extra-packages', ':'.join(packages), '-F', f'{target}/resources.ap_']
subprocess.run(cmd, check=True)
