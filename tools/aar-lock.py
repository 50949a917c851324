#!/usr/bin/env python3
"""Dev-time helper (not used by the build): computes the flat AAR lock list for pom.xml.

Resolves the given roots the way Gradle does (highest version wins, POM dependencyManagement counts as a
constraint, exact ranges [x] read as x, Kotlin-multiplatform roots replaced by their -android/-jvm variant)
and prints one <dependency> line each, with its packaging type and a wildcard exclusion.
Usage: aar-lock.py [test:|pin:|skip:]group:artifact[:version] ...   (missing POMs are fetched with mvn)
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"

def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")

def fetch(coords, alone=False):
    coords = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not coords:
        return
    if len(coords) > 1 and not alone:
        fetch(coords, True)
        for c in coords:
            fetch([c], True)
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in coords)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    f'<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(d, "pom.xml"), "-U", "dependency:resolve", "-Dmaven.repo.local=" + REPO],
                       stdout=subprocess.DEVNULL)
    if len(coords) == 1 and not os.path.exists(pom_path(*coords[0])):
        sys.exit(f"no POM for {':'.join(coords[0])}")

def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None

cache = {}
def pom(g, a, v):
    key = (g, a, v)
    if key in cache:
        return cache[key]
    root = ET.parse(pom_path(g, a, v)).getroot()
    props = {"project.version": v, "project.groupId": g, "pom.version": v}
    parent = root.find(NS + "parent")
    pdeps, pman = [], {}
    if parent is not None:
        pg, pa, pv = text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version")
        fetch([(pg, pa, pv)])
        pp = pom(pg, pa, pv)
        props.update(pp["props"]); pman.update(pp["managed"])
        props["project.parent.version"] = pv
    pr = root.find(NS + "properties")
    if pr is not None:
        for p in pr:
            props[p.tag.replace(NS, "")] = (p.text or "").strip()
    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    def ver(s):
        s = sub(s or "")
        m = re.fullmatch(r"\[([^,\]]+)\]|\[([^,\]]+),\1?\]", s)
        if s.startswith("["):
            s = s.strip("[]()").split(",")[0]
        return s
    managed = dict(pman)
    dm = root.find(NS + "dependencyManagement")
    if dm is not None:
        for d in dm.iter(NS + "dependency"):
            if text(d, "scope") == "import":
                continue
            managed[(sub(text(d, "groupId")), sub(text(d, "artifactId")))] = ver(text(d, "version"))
    deps = []
    ds = root.find(NS + "dependencies")
    if ds is not None:
        for d in ds.findall(NS + "dependency"):
            if text(d, "scope") in ("test", "provided", "system") or text(d, "optional") == "true":
                continue
            dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
            dv = ver(text(d, "version")) if text(d, "version") else managed.get((dg, da))
            deps.append((dg, da, dv))
    res = {"packaging": sub(text(root, "packaging") or "jar"), "deps": deps, "managed": managed, "props": props}
    cache[key] = res
    return res

def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r"[.\-]", v)]

def main(args):
    roots, tests, pins, skips = [], set(), {}, set()
    for arg in args:
        kind, _, c = arg.partition(":") if arg.split(":")[0] in ("test", "pin", "skip") else ("", "", arg)
        parts = c.split(":")
        if kind == "skip":
            skips.add(c); continue
        if kind == "pin":
            pins[(parts[0], parts[1])] = parts[2]; continue
        roots.append(tuple(parts))
        if kind == "test":
            tests.add((parts[0], parts[1]))
    def skipped(g, a):
        return g in skips or f"{g}:{a}" in skips
    while True:
        sel, constraints, main_reach = {}, {}, set()
        changed = True
        while changed:
            changed = False
            want = {}
            for r in roots:
                want.setdefault((r[0], r[1]), []).append(r[2])
            for (g, a), v in list(sel.items()):
                p = pom(g, a, v)
                for dg, da, dv in p["deps"]:
                    if dv and not skipped(dg, da):
                        want.setdefault((dg, da), []).append(dv)
                for k, mv in p["managed"].items():
                    constraints.setdefault(k, []).append(mv)
            new = {}
            for k, vs in want.items():
                vs = vs + [c for c in constraints.get(k, [])]
                new[k] = pins.get(k) or max(vs, key=vkey)
            fetch([(g, a, v) for (g, a), v in new.items()])
            if new != sel:
                sel, changed = new, True
        # KMP roots: an artifact that depends on its own -android / -jvm variant is replaced by it
        out = {}
        for (g, a), v in sel.items():
            p = pom(g, a, v)
            variant = [d for d in p["deps"] if d[0] == g and d[1] in (a + "-android", a + "-jvm")]
            if variant:
                continue
            out[(g, a)] = (v, p["packaging"])
        break
    # which entries only test roots reach
    def reach(rs):
        seen, q = set(), [(r[0], r[1]) for r in rs]
        while q:
            k = q.pop()
            if k in seen or k not in sel:
                continue
            seen.add(k)
            q += [(d[0], d[1]) for d in pom(k[0], k[1], sel[k])["deps"]]
        return seen
    main_set = reach([r for r in roots if (r[0], r[1]) not in tests])
    for (g, a), (v, pk) in sorted(out.items()):
        t = "<type>aar</type>" if pk == "aar" else ""
        sc = "" if (g, a) in main_set else "<scope>test</scope>"
        print(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}{sc}'
              f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

if __name__ == "__main__":
    main(sys.argv[1:])
