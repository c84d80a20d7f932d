#!/usr/bin/env python3
"""Packs the readable sources in data/ into the game's resources in src/main/resources/.

Not run by the build: run it by hand from anywhere when a source changes,
    python3 tools/pack.py
and commit the files it writes. Python 3 standard library only.

Archives use BinArchive's layout with offset base 0 (u8 0, u16 entries+1, s32 offsets, payload).
Images are blank placeholders: one plain colour, at the size data/resources.txt gives.
"""
import os
import struct
import sys
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DATA = os.path.join(ROOT, "data")
OUT = os.path.join(ROOT, "src", "main", "resources")


def lines_of(name):
    """Lines of a data file, without comment lines (starting with #) and trailing blank lines."""
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        lines = [l.rstrip("\n") for l in f if not l.startswith("#")]
    while lines and not lines[-1].strip():
        lines.pop()
    return lines


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def archive(entries):
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    return (struct.pack(">BH", 0, len(offsets)) + b"".join(struct.pack(">i", o) for o in offsets)
            + b"".join(entries))


def text(lines):
    """TextView.loadText: u16 lines, u8 length of each line in chars, s32 byte length, UTF-8."""
    body = "".join(lines).encode("utf-8")
    assert all(len(l) < 256 for l in lines) and len("".join(lines)) < 32768
    return (struct.pack(">H", len(lines)) + bytes(len(l) for l in lines)
            + struct.pack(">i", len(body)) + body)


def png(w, h, key):
    """A w x h PNG of one colour (indexed, so the palette recolouring works on it)."""
    c = zlib.crc32(key.encode())
    rgb = bytes(96 + (c >> s & 127) for s in (0, 8, 16))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", rgb) + chunk(b"IDAT", zlib.compress(b"\0" * ((w + 1) * h), 9))
            + chunk(b"IEND", b""))


def numbered(name):
    """Lines written as "<line number> <text>"; lines not listed are empty."""
    found = {}
    for l in lines_of(name):
        if l.strip():
            n, t = l.split(" ", 1)
            found[int(n)] = t
    return [found.get(i, "") for i in range(max(found) + 1)]


def font():
    """GameScreen.loadStage case 7: u8 version, u8 flags (1 = fixed width), s32 size,
    u8 line spacing, s32 count, u16 chars, size rows of u16 a glyph (bit 15 = leftmost pixel)."""
    chars, rows = [" "], [0] * 8
    for l in lines_of("font.txt"):
        c, *glyph = l.split()
        chars.append(c)
        rows += [int(r.replace("#", "1").replace(".", "0"), 2) << 11 for r in glyph] + [0]
    return (struct.pack(">BBiBi", 1, 1, 8, 2, len(chars))
            + b"".join(struct.pack(">H", ord(c)) for c in chars)
            + b"".join(struct.pack(">H", r) for r in rows))


def scripts():
    """raw entry 1: compiled by tools/scriptc.py when present, else an empty table of 30 scripts."""
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    try:
        from scriptc import compile_scripts
    except ImportError:
        return struct.pack(">H", 30) + b"\0" * (31 * 2 + 1)
    with open(os.path.join(DATA, "scripts.txt"), encoding="utf-8") as f:
        return compile_scripts(f.read())


def raw():
    t = lambda name: text(lines_of("text/" + name))
    entries = [font(), scripts(), t("02-about.txt"), t("03-items.txt"), t("04-skills.txt"),
               t("05-levels.txt"), t("06-titles.txt"), t("07-stages.txt"), t("08-equip.txt"),
               text(numbered("text/09-dialogue.txt")), t("10-tutorial.txt"), t("11-ending.txt"),
               t("12-help.txt"), b"", b"", t("15-strings.txt"), t("16-intro.txt")]
    write("raw", archive(entries))


def images():
    """data/resources.txt: "[name count]" starts an archive of count image entries,
    "[files]" loose PNGs, "[sound]" track names; then "index[-last] WxH" or "path WxH" lines."""
    section, archives = None, {}
    for l in lines_of("resources.txt"):
        f = l.split()
        if not f:
            continue
        if f[0].startswith("["):
            section = f[0].strip("[]")
            if len(f) > 1:
                archives[section] = [b""] * int(f[1].rstrip("]"))
        elif section == "sound":
            for name in f:
                # A silent format-0 MIDI file: one track holding only its end, 4 beats on.
                write("sound/%s.mid" % name, b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
                      + b"MTrk" + struct.pack(">I", 5) + b"\x83\x00\xff\x2f\x00")
        else:
            w, h = map(int, f[1].split("x"))
            if section == "files":
                write(f[0], png(w, h, f[0]))
                continue
            first, _, last = f[0].partition("-")
            for i in range(int(first), int(last or first) + 1):
                archives[section][i] = png(w, h, "%s/%d" % (section, i))
    return archives


def records(name):
    """data/<name>: "first[-last] record", where the entries in that range share one record."""
    entries = {}
    for l in lines_of(name):
        if l.strip():
            ids, rec = l.split(None, 1)
            first, _, last = ids.partition("-")
            for i in range(int(first), int(last or first) + 1):
                entries[i] = rec
    return entries


def roledata():
    """RoleSprite records: u8 parts, s16 w, s16 h, s16 originX, s16 originY, then per part
    u16 picture (bits 12-14 transform), u8 role archive, u8 layer (255 always), s16 dx, s16 dy.
    data/roledata.txt: "frames w h ox oy : pic archive layer dx dy ; ..." """
    recs = records("roledata.txt")
    out = []
    for i in range(max(recs) + 1):
        head, _, parts = recs.get(i, "0 0 0 0 :").partition(":")
        parts = [list(map(int, p.split())) for p in parts.split(";") if p.strip()]
        out.append(struct.pack(">Bhhhh", len(parts), *map(int, head.split()))
                   + b"".join(struct.pack(">HBBhh", *p) for p in parts))
    write("roledata", archive(out))


def animdata():
    """TileLayer records: s16 count, s16 w, s16 h, two unused s16, then per image
    u16 frame (bits 12-14 transform), u8 sprite slot (anim00..02), s16 dx, s16 dy.
    data/animdata.txt: "entries w h : frame slot dx dy ; ..." """
    recs = records("animdata.txt")
    out = []
    for i in range(max(recs) + 1):
        head, _, parts = recs[i].partition(":")
        parts = [list(map(int, p.split())) for p in parts.split(";") if p.strip()]
        out.append(struct.pack(">hhhhh", len(parts), *map(int, head.split()), 0, 0)
                   + b"".join(struct.pack(">HBhh", *p) for p in parts))
    write("animdata", archive(out))


# Map cells: grid character -> (tile in the map's tile set, attribute, value or None).
CELLS = {".": (1, -1, None), "_": (0, 0, None), "#": (2, 2, None), "x": (3, 0, 15),
         "1": (3, 0, 1), "2": (3, 0, 2), "3": (3, 0, 3), "a": (3, 0, 13), "b": (3, 0, 14), "d": (3, 0, 16)}


def level(name):
    """One map of data/maps/ as (map, attributes, values), TileMap's layouts (see data/maps/README)."""
    layers, grid, bank, colour = [], [], 0, 0
    for l in lines_of("maps/" + name):
        f = l.split()
        if not f:
            continue
        if f[0] == "tiles":
            bank = int(f[1])
        elif f[0] == "colour":
            colour = int(f[1], 16)
        elif f[0] == "start":      # type 2, the player's feet
            layers.append(struct.pack(">HBbbhh", 0, 0, 2, -1, int(f[1]), int(f[2])))
        elif f[0] == "enemy":      # type 25: wave (bank), kind (param), drop (tile id)
            wave, kind, x, y, drop = (list(map(int, f[1:])) + [0])[:5]
            layers.append(struct.pack(">HBbbhh", drop, wave, 25, kind, x, y))
        elif f[0] == "area":       # area type, object kind (tile id), x, y, bank (hub door stage)
            t, kind, x, y, b = (list(map(int, f[1:])) + [0])[:5]
            layers.append(struct.pack(">HBbbhh", kind, b, t, -1, x, y))
        elif f[0] == "script":     # type 50: a story script (param), played when play on the map begins
            layers.append(struct.pack(">HBbbhh", 0, 0, 50, int(f[1]), 0, 0))
        else:                      # grid line: repeat count, row of cell characters
            grid += [f[1]] * int(f[0])
    rows, cols = len(grid), len(grid[0])
    assert all(len(r) == cols for r in grid), name
    cells = [CELLS[c] for row in grid for c in row]
    m = (struct.pack(">HHHi", len(layers), cols * 16, rows * 16, colour) + b"".join(layers)
         + struct.pack(">HbBB", rows * cols, 1, 16, 16)
         + b"".join(struct.pack(">HB", t, bank) for t, a, v in cells))
    attrs = [(i, a) for i, (t, a, v) in enumerate(cells) if a != -1]
    values = [(i, v) for i, (t, a, v) in enumerate(cells) if v is not None]
    return (m, struct.pack(">bHHH", 1, cols, rows, len(attrs)) + b"".join(struct.pack(">Hb", *p) for p in attrs),
            struct.pack(">bHHH", 1, cols, rows, len(values)) + b"".join(struct.pack(">HHB", i, v, 0) for i, v in values))


def mapdata():
    """/mapdata: attributes at 0-31, maps at 32-63 (data/maps/<entry>.txt), values at 64-95."""
    entries = [b""] * 96
    for name in os.listdir(os.path.join(DATA, "maps")):
        if name.endswith(".txt"):
            m = int(name[:-4])
            entries[m], entries[m - 32], entries[m + 32] = level(name)
    write("mapdata", archive(entries))


def main():
    raw()
    for name, entries in images().items():
        write(name, archive(entries))
    roledata()
    animdata()
    mapdata()


if __name__ == "__main__":
    main()
