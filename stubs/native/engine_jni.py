"""Stand-in for the route and guidance engine's native libraries (libpagidctrl, libpalocctrl,
libpamapsrvr, libpamapctrl, libpaprobe, libpasrhsrvr, libpatrfsrvr), which are not rebuilt here.

Reads the compiled classes of jp/co/garmeno, finds every method that they declare `native`, and
writes one plain C function for each (JNI, gcc, for this machine's own architecture) into the
library that the method's package loads. Each function does what a plain engine with no map data
can do:
  - a setter that takes one String (name with "Set"/"set", e.g. pagidMngSetRouteRequestUrl) keeps the
    value, and the getter of the same name that fills a StringBuffer or returns a String
    (pagidMngGetRouteRequestUrl) gives it back;
  - every other method answers its type's zero: 0 (RET_OK), false, null; void does nothing.
A library's hand-written functions (stubs/native/LIB.c: route search and guidance along a straight
line in pagidctrl.c, with a toll road for the toll road condition, each leg's distance and time, each
route's guide data with the fuel that it takes at one base efficiency (in ml) and that fuel's CO2 (in
g) from its length (pagid_mng_get_fuel_carbon), the deviation from the line, the route that guidance
starts with (gidEngineStartGuidance) and a reroute's new route (gidEngineSetRoute) each taken as the
line guided along; the position fix passed
through as the matched position in palocctrl.c) take the place of the generated functions of the same
names.
Run at process-classes:  python3 stubs/native/engine_jni.py target/classes target/native JAVA_HOME
"""
import os
import struct
import subprocess
import sys

# package folder under jp/co/garmeno -> library that loads it
LIBS = {'pagidctrl': 'pagidctrl', 'palocctrl': 'palocctrl', 'pamapctrl': 'pamapctrl',
        'paprobe': 'paprobe', 'pasrhsrvr': 'pasrhsrvr', 'patrfsrvr': 'patrfsrvr'}
ALL_LIBS = sorted(set(LIBS.values()) | {'pamapsrvr'})

JTYPE = {'Z': 'jboolean', 'B': 'jbyte', 'C': 'jchar', 'S': 'jshort', 'I': 'jint', 'J': 'jlong',
         'F': 'jfloat', 'D': 'jdouble', 'V': 'void'}
ZERO = {'Z': 'JNI_FALSE', 'F': '0.0f', 'D': '0.0'}

COMMON = r'''
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/* values that the engine keeps between a setter and its getter, by key */
struct kv { char *key; char *value; struct kv *next; };
static struct kv *store = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void kv_put(JNIEnv *env, const char *key, jstring value) {
    const char *utf = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    pthread_mutex_lock(&lock);
    struct kv *e = store;
    while (e && strcmp(e->key, key)) e = e->next;
    if (!e) { e = calloc(1, sizeof *e); e->key = strdup(key); e->next = store; store = e; }
    free(e->value);
    e->value = utf ? strdup(utf) : NULL;
    pthread_mutex_unlock(&lock);
    if (utf) (*env)->ReleaseStringUTFChars(env, value, utf);
}

static jstring kv_get(JNIEnv *env, const char *key) {
    jstring out = NULL;
    pthread_mutex_lock(&lock);
    for (struct kv *e = store; e; e = e->next)
        if (!strcmp(e->key, key) && e->value) { out = (*env)->NewStringUTF(env, e->value); break; }
    pthread_mutex_unlock(&lock);
    return out;
}

static void kv_append(JNIEnv *env, const char *key, jobject buffer) {
    jstring value = kv_get(env, key);
    if (!value || !buffer) return;
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jmethodID append = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    if (append) (*env)->CallObjectMethod(env, buffer, append, value);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
'''


def mangle(text):
    out = []
    for ch in text:
        if ch == '/':
            out.append('_')
        elif ch == '_':
            out.append('_1')
        elif ch == ';':
            out.append('_2')
        elif ch == '[':
            out.append('_3')
        elif ch.isascii() and ch.isalnum():
            out.append(ch)
        else:
            out.append('_0%04x' % ord(ch))
    return ''.join(out)


def read_class(path):
    """(class name, [(access, name, descriptor)]) of a class file."""
    data = open(path, 'rb').read()
    pos = 10
    count = struct.unpack('>H', data[8:10])[0]
    pool = [None] * count
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            pool[i] = data[pos + 3:pos + 3 + n].decode('utf-8', 'replace')
            pos += 3 + n
        elif tag in (3, 4):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pool[i] = ('ref', struct.unpack('>H', data[pos + 1:pos + 3])[0])
            pos += 3
        elif tag == 15:
            pos += 4
        else:  # 9, 10, 11, 12, 17, 18
            pos += 5
        i += 1
    this = pool[pool[struct.unpack('>H', data[pos + 2:pos + 4])[0]][1]]
    pos += 6
    pos += 2 + 2 * struct.unpack('>H', data[pos:pos + 2])[0]

    def members(pos):
        n = struct.unpack('>H', data[pos:pos + 2])[0]
        pos += 2
        found = []
        for _ in range(n):
            acc, name, desc, attrs = struct.unpack('>HHHH', data[pos:pos + 8])
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack('>I', data[pos + 2:pos + 6])[0]
            found.append((acc, pool[name], pool[desc]))
        return pos, found

    pos, _ = members(pos)
    _, methods = members(pos)
    return this, methods


def split_args(desc):
    args, i, inner = [], 0, desc[1:desc.index(')')]
    while i < len(inner):
        j = i
        while inner[j] == '[':
            j += 1
        if inner[j] == 'L':
            j = inner.index(';', j)
        args.append(inner[i:j + 1])
        i = j + 1
    return args, desc[desc.index(')') + 1:]


def ctype(t):
    return JTYPE.get(t, 'jobject') if len(t) == 1 else 'jobject'


def function(cls, acc, name, desc, overloaded):
    args, ret = split_args(desc)
    cname = 'Java_' + mangle(cls) + '_' + mangle(name)
    if overloaded:
        cname += '__' + mangle(desc[1:desc.index(')')])
    params = ['JNIEnv *env', 'jclass self' if acc & 0x0008 else 'jobject self']
    params += ['%s a%d' % (ctype(a), n) for n, a in enumerate(args)]
    rtype = ctype(ret)
    body = []
    for word in ('Set', 'set'):
        if word in name and args == ['Ljava/lang/String;']:
            body.append('kv_put(env, "%s.%s", a0);' % (cls, name.replace(word, '', 1)))
            break
    for word in ('Get', 'get'):
        if word in name and args == ['Ljava/lang/StringBuffer;'] and ret in ('V', 'I'):
            body.append('kv_append(env, "%s.%s", a0);' % (cls, name.replace(word, '', 1)))
            break
        if word in name and not args and ret == 'Ljava/lang/String;':
            body.append('return kv_get(env, "%s.%s");' % (cls, name.replace(word, '', 1)))
            break
    if rtype != 'void' and not (body and body[-1].startswith('return')):
        body.append('return %s;' % ZERO.get(ret, 'NULL' if rtype == 'jobject' else '0'))
    return 'JNIEXPORT %s JNICALL %s(%s) {\n    %s\n}\n' % (
        rtype, cname, ', '.join(params), '\n    '.join(body) or '(void)env;')


def main():
    classes, out, java_home = sys.argv[1], sys.argv[2], sys.argv[3]
    sources = {lib: [COMMON] for lib in ALL_LIBS}
    root = os.path.join(classes, 'jp', 'co', 'garmeno')
    for folder, _, files in sorted(os.walk(root)):
        for f in sorted(files):
            if not f.endswith('.class'):
                continue
            package = os.path.relpath(folder, root).split(os.sep)[0]
            cls, methods = read_class(os.path.join(folder, f))
            natives = [m for m in methods if m[0] & 0x0100]
            if not natives or package not in LIBS:
                continue
            names = [m[1] for m in natives]
            for acc, name, desc in natives:
                sources[LIBS[package]].append(function(cls, acc, name, desc, names.count(name) > 1))
    here = os.path.dirname(os.path.abspath(__file__))
    for lib in ALL_LIBS:
        hand = os.path.join(here, lib + '.c')
        if os.path.exists(hand):
            text = open(hand).read()
            sources[lib] = [f for f in sources[lib]
                            if not f.startswith('JNIEXPORT') or f.split('(')[0].split()[-1] + '(' not in text]
            sources[lib].append(text)
    src_dir = os.path.join(out, 'src')
    os.makedirs(src_dir, exist_ok=True)
    inc = os.path.join(java_home, 'include')
    for lib in ALL_LIBS:
        c = os.path.join(src_dir, lib + '.c')
        open(c, 'w').write('\n'.join(sources[lib]))
        subprocess.run(['gcc', '-shared', '-fPIC', '-O1', '-I', inc, '-I', os.path.join(inc, 'linux'),
                        '-o', os.path.join(out, 'lib%s.so' % lib), c, '-lpthread', '-lm'], check=True)
    print('engine stand-in: %d native methods in %s' % (sum(len(v) - 1 for v in sources.values()), out))


if __name__ == '__main__':
    main()
