"""Rebuilds out-of-build.txt: compiles, moves every file with an error into the list, and repeats until
the build compiles. Keeps the comments of lines already there. Run from the project's root:
    python3 build/out_of_build.py [--retry]   (--retry first empties the list, to bring back what compiles now)
Each round's compiler output is kept in target/out-of-build-round-N.log.
"""
import re
import subprocess
import sys

LIST = 'out-of-build.txt'
ERROR = re.compile(r'\[ERROR\] .*?/target/staged/java/(\S+?\.(?:kt|java))(?::| )')


def read_list():
    entries = {}
    for line in open(LIST, encoding='utf-8'):
        path = line.split('#', 1)[0].strip()
        if path:
            entries[path] = line.rstrip('\n')
    return entries


def write_list(entries):
    with open(LIST, 'w', encoding='utf-8') as fh:
        for path in sorted(entries):
            fh.write(entries[path] + '\n')


def main():
    kept = read_list()
    entries = {} if '--retry' in sys.argv else dict(kept)
    write_list(entries)
    retried = False
    for round_no in range(1, 60):
        run = subprocess.run(['mvn', '-q', '-B', 'compile'], capture_output=True, text=True)
        text = re.sub(r'\x1b\[[0-9;]*m', '', run.stdout + run.stderr)
        with open(f'target/out-of-build-round-{round_no}.log', 'w', encoding='utf-8') as log:
            log.write(text)
        failing = sorted(set(ERROR.findall(text)) - set(entries))
        print(f'round {round_no}: {len(failing)} more files fail, {len(entries)} listed', flush=True)
        if run.returncode == 0:
            return 0
        if not failing:
            if retried:
                print(text[-3000:])
                return 1
            retried = True
            continue
        retried = False
        for path in failing:
            entries[path] = kept.get(path, path)
        write_list(entries)
    return 1


if __name__ == '__main__':
    sys.exit(main())
