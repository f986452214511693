"""Unpacks the AARs that Maven copied into target/aar-files, for a build with no Android plug-in.

Each AAR's res/, AndroidManifest.xml and R.txt go to target/aar/NAME/ (aapt links them); the classes
of its classes.jar and libs/*.jar go into target/aar-classes, which the build copies into a fresh
target/classes, where both compilers and the tests find them.
Writes target/aar-packages.txt: the packages of the AARs that have resources, for aapt's
--extra-packages, so that each gets its R class.
"""
import io
import os
import re
import sys
import zipfile

target = sys.argv[1]
files, out, classes = (os.path.join(target, d) for d in ('aar-files', 'aar', 'aar-classes'))
packages = set()
for name in sorted(os.listdir(files)):
    if not name.endswith('.aar'):
        continue
    dest = os.path.join(out, name[:-4])
    stamp = os.path.join(dest, '.unpacked-2')
    with zipfile.ZipFile(os.path.join(files, name)) as aar:
        manifest = aar.read('AndroidManifest.xml').decode('utf-8', 'replace')
        names = aar.namelist()
        has_r = 'R.txt' in names and aar.getinfo('R.txt').file_size > 0
        if not os.path.exists(stamp):
            for entry in names:
                if entry.startswith('res/') or entry in ('AndroidManifest.xml', 'R.txt'):
                    aar.extract(entry, dest)
                    if entry.startswith('res/values') and entry.endswith('.xml'):
                        # Debian's aapt takes an id only as <item type="id">
                        path = os.path.join(dest, entry)
                        text = open(path, encoding='utf-8').read()
                        with open(path, 'w', encoding='utf-8') as fh:
                            text = re.sub(r'<id name=', '<item type="id" name=', text)
                            # framework-res (API 29) has no android:lStar (API 31): a local attr
                            # android_lStar keeps the field R.styleable.X_android_lStar that
                            # androidx.core reads; nothing sets it, as on a device below API 31
                            text = text.replace('<attr name="android:lStar"/>',
                                                '<attr format="float" name="android_lStar"/>')
                            fh.write(text)
            for entry in names:
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        for member in jar.namelist():
                            # .kotlin_module files let Kotlin find the AARs' top-level functions
                            if (member.endswith('.class') and not member.startswith('META-INF/')) \
                                    or member.endswith('.kotlin_module'):
                                jar.extract(member, classes)
                            elif member.startswith('META-INF/') and member.endswith('.kotlin_module'):
                                # Kotlin finds top-level functions (viewModelScope, ...) through these
                                jar.extract(member, classes)
            os.makedirs(dest, exist_ok=True)
            open(stamp, 'w').close()
    found = re.search(r'package="([^"]+)"', manifest)
    if found and has_r and os.path.isdir(os.path.join(dest, 'res')):
        packages.add(found.group(1))
with open(os.path.join(target, 'aar-packages.txt'), 'w') as fh:
    fh.write(':'.join(sorted(packages)))
