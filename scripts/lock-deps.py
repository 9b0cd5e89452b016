#!/usr/bin/env python3
"""Turn deps-spec/pom.xml (the libraries the app names) into a flat, typed,
version-aligned dependency list in pom.xml (between the LOCKED markers).

Why: androidx KMP-era POMs (lifecycle >= 2.8, compose, savedstate >= 1.3, ...)
 1. pin siblings with exact ranges [x] -> Maven fails "Could not resolve version
    conflict"; we settle each conflict on its highest version (dependencyManagement
    in the spec, for both type jar and type aar), and loop;
 2. name AAR-only artifacts WITHOUT <type>aar</type> -> Maven asks for a .jar that
    does not exist; so the real build gets every artifact as a direct dependency
    with the right type (from the artifact's POM <packaging>) and a *:* exclusion.
Only POMs are read (dependency:tree collects, it does not download jars/aars).
Usage: python3 scripts/lock-deps.py   (from the project dir)
"""
import os, re, subprocess, sys

HERE = os.path.dirname(os.path.abspath(__file__))
PROJ = os.path.dirname(HERE)
SPEC = os.path.join(PROJ, "deps-spec", "pom.xml")
POM = os.path.join(PROJ, "pom.xml")
M2 = os.path.expanduser("~/.m2/repository")
TREE = os.path.join(PROJ, "deps-spec", "target", "tree.txt")
MARK = "<!-- AUTO-MANAGED (lock-deps.py adds entries here to settle [x,x] range conflicts) -->"


# artifacts that must share one version (androidx "atomic groups", Gradle aligns them by constraints)
FAMILIES = [r"androidx\.lifecycle:.*", r"androidx\.savedstate:.*", r"androidx\.activity:.*",
            r"androidx\.compose\.(ui|runtime|foundation|animation|material):(?!material-icons).*", r"androidx\.room:.*",
            r"androidx\.sqlite:.*", r"androidx\.work:.*", r"androidx\.media3:.*", r"androidx\.camera:.*",
            r"androidx\.collection:.*", r"androidx\.arch\.core:.*", r"androidx\.tracing:.*", r"androidx\.emoji2:.*",
            r"androidx\.fragment:.*", r"androidx\.appcompat:.*", r"androidx\.core:core(-ktx)?",
            r"androidx\.concurrent:.*", r"androidx\.annotation:annotation(-jvm)?",
            r"org\.jetbrains\.kotlinx:kotlinx-coroutines-.*", r"org\.jetbrains\.kotlinx:kotlinx-serialization-.*"]
# empty since Kotlin 1.8 (classes live in kotlin-stdlib): leave out
DROP = [r"org\.jetbrains\.kotlin:kotlin-stdlib-(common|jdk7|jdk8)"]


def vkey(v):
    v = v.strip("[]()").split(",")[0]
    parts = re.split(r"[.\-]", v)
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in parts]


def run_tree():
    os.makedirs(os.path.dirname(TREE), exist_ok=True)
    cmd = ["mvn", "-B", "-f", SPEC, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree",
           "-DoutputFile=" + TREE]
    p = subprocess.run(cmd, capture_output=True, text=True)
    return p.returncode, p.stdout + p.stderr


def manage(entries):
    spec = open(SPEC).read()
    for g, a, v in entries:  # drop older entries for the same artifact (for duplicates the last one wins)
        spec = re.sub(rf"\n      <dependency><groupId>{re.escape(g)}</groupId><artifactId>{re.escape(a)}</artifactId><version>[^<]*</version>(<type>aar</type>)?</dependency>", "", spec)
    add = "".join(
        f'\n      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}</dependency>'
        for g, a, v in entries for t in ("", "<type>aar</type>"))
    open(SPEC, "w").write(spec.replace(MARK, MARK + add, 1))


def parse_tree():
    nodes = {}
    for line in open(TREE).read().splitlines()[1:]:
        coord = re.sub(r"^[|+\\\- ]+", "", line).split(" ")[0]
        parts = coord.split(":")
        if len(parts) == 5:
            g, a, t, v, s = parts
            c = ""
        else:
            g, a, t, c, v, s = parts
        n = nodes.setdefault((g, a, c), {"v": [], "s": set()})
        n["v"].append(v)
        n["s"].add(s)
    return nodes


def misaligned(nodes):
    fam = {}
    for (g, a, c), n in nodes.items():
        for f in FAMILIES:
            if re.fullmatch(f, f"{g}:{a}"):
                fam.setdefault(f, {})[(g, a)] = n["v"]
    fixes = []
    for f, members in fam.items():
        allv = {v for vs in members.values() for v in vs}
        if len(allv) > 1:
            best = max(allv, key=vkey)
            print(f"  align {f} {sorted(allv, key=vkey)} -> {best}: " + " ".join(a for (g, a), vs in members.items() if set(vs) != {best}))
            fixes += [(g, a, best) for (g, a), vs in members.items() if set(vs) != {best}]
    return fixes


def settle_conflicts():
    for _ in range(60):
        rc, out = run_tree()
        if rc == 0:
            missing = re.findall(r"The POM for (\S+) is missing", out)
            if missing:
                sys.exit("POMs not served (pick other versions, e.g. via the spec's dependencyManagement):\n  "
                         + "\n  ".join(sorted(set(missing))))
            fixes = misaligned(parse_tree())
            if not fixes:
                return
            manage(fixes)
            continue
        m = re.search(r"Could not resolve version conflict among \[(.*)\] -> \[Help", out)
        if not m:
            sys.exit("tree failed:\n" + out[-4000:])
        ends = [path.split(" -> ")[-1] for path in re.split(r", (?=[\w.\-]+:[\w.\-]+:)", m.group(1))]
        ga, vers = None, []
        for e in ends:
            g, a, t, v = e.split(":", 3)
            ga = (g, a)
            vers.append(v.strip("[]").split(",")[0])
        best = max(vers, key=vkey)
        print(f"  conflict {ga[0]}:{ga[1]} {sorted(set(vers), key=vkey)} -> {best}")
        manage([(ga[0], ga[1], best)])
    sys.exit("too many conflicts")


def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def packaging(g, a, v):
    try:
        s = open(pom_path(g, a, v)).read()
    except OSError:
        subprocess.run(["mvn", "-q", "-B", "dependency:get", "-Dtransitive=false", f"-Dartifact={g}:{a}:{v}:pom"],
                       capture_output=True)
        s = open(pom_path(g, a, v)).read()
    m = re.search(r"<packaging>([^<]+)</packaging>", s)
    return (m.group(1) if m else "jar"), s


def main():
    settle_conflicts()
    nodes = parse_tree()
    nodes = {k: n for k, n in nodes.items() if not any(re.fullmatch(d, f"{k[0]}:{k[1]}") for d in DROP)}
    ver = {k: max(n["v"], key=vkey) for k, n in nodes.items()}
    # align KMP families: X and X-android / X-jvm at one version
    for (g, a, c) in list(ver):
        for suf in ("-android", "-jvm"):
            if a.endswith(suf) and (g, a[: -len(suf)], c) in ver:
                root = (g, a[: -len(suf)], c)
                best = max(ver[root], ver[(g, a, c)], key=vkey)
                ver[root] = ver[(g, a, c)] = best
    rows = []
    for (g, a, c), v in sorted(ver.items()):
        pk, pomtext = packaging(g, a, v)
        # a KMP root (depends on its own -android/-jvm variant) holds no classes: skip it
        if re.search(rf"<artifactId>{re.escape(a)}-(android|jvm)</artifactId>", pomtext):
            continue
        t = "aar" if pk == "aar" else "jar"
        sc = nodes[(g, a, c)]["s"]
        scope = "provided" if sc == {"provided"} else ("test" if sc <= {"test"} else "compile")
        rows.append((g, a, v, t, c, scope))
    xs = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
    out = []
    for g, a, v, t, c, scope in rows:
        out.append("    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s%s%s</dependency>" % (
            g, a, v, f"<type>{t}</type>" if t != "jar" else "", f"<classifier>{c}</classifier>" if c else "",
            f"<scope>{scope}</scope>" if scope != "compile" else "", xs))
    pom = open(POM).read()
    b, e = "<!-- BEGIN LOCKED", "<!-- END LOCKED -->"
    i = pom.index(b); i = pom.index("\n", i) + 1
    j = pom.index(e); j = pom.rindex("\n", 0, j) + 1
    pom = pom[:i] + "\n".join(out) + "\n" + pom[j:]
    open(POM, "w").write(pom)
    print(f"locked {len(out)} dependencies ({sum(1 for r in rows if r[3]=='aar')} aar) into pom.xml")


if __name__ == "__main__":
    main()
