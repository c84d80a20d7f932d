"""Compiles data/scripts.txt into the cut-scene table of raw entry 1 (see ScriptVm).

Layout, big-endian: u16 S; s16 T[S+1] (start of script i, T[S] = L); u8 A[L+1] (opcodes, A[L] = 0 = end);
s8 B[L], s8 C[L] (the two operands of each instruction).
"""
import struct
import sys

OPS = {"end": 0, "say": 1, "wait": 2, "idle": 3, "actors": 4, "fadeout": 5, "fadein": 6, "exit": 7,
       "helper": 8, "fall": 9, "activate": 10, "retry": 11, "textblock": 12, "dialogend": 13}


def compile_scripts(text):
    scripts = {}
    current = None
    for n, line in enumerate(text.splitlines(), 1):
        words = line.split("#", 1)[0].split()
        if not words:
            continue
        if words[0] == "script":
            current = scripts.setdefault(int(words[1]), [])
        elif words[0] in OPS and current is not None and len(words) <= 3:
            args = [int(w) for w in words[1:]] + [0, 0]
            current.append((OPS[words[0]], args[0], args[1]))
        else:
            raise ValueError("line %d: %r" % (n, line))
    count = max(scripts) + 1
    code = []
    starts = {}
    for i in sorted(scripts):
        starts[i] = len(code)
        code += scripts[i] + [(0, 0, 0)]
    table = [starts.get(i, len(code)) for i in range(count)] + [len(code)]
    out = struct.pack(">H", count) + struct.pack(">%dh" % (count + 1), *table)
    out += bytes(op for op, _, _ in code) + b"\0"
    out += struct.pack(">%db" % len(code), *(a for _, a, _ in code))
    out += struct.pack(">%db" % len(code), *(b for _, _, b in code))
    return out


if __name__ == "__main__":
    with open(sys.argv[1], encoding="utf-8") as f:
        data = compile_scripts(f.read())
    sys.stdout.buffer.write(data)
