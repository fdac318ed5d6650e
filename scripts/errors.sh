#!/usr/bin/env bash
# Whole-tree build (Kotlin included): prints the compile errors counted per package, then the total.
# Kotlin is compiled first; javac's errors show once Kotlin compiles. Never fails on errors.
cd "$(dirname "$0")/.."
log=$(mktemp)
mvn -B -Dall compile -Dbuild.dir=target-all "$@" > "$log" 2>&1
rc=$?
# kotlinc's errors come twice, as "file.kt: (l, c) msg" and "file.kt:[l,c] msg": one form before sort -u
errors() { grep -E '^\[ERROR\] /.*\.(kt|java)(:| )' "$log" | sed -E 's/\.kt: \(([0-9]+), ([0-9]+)\)/.kt:[\1,\2]/' | sort -u; }
errors |
  sed -E 's#^\[ERROR\] .*/(src/main/java|stubs|generated-sources/[a-z]+)/##; s#/[^/]*\.(kt|java).*##; s#/#.#g' |
  sort | uniq -c | sort -rn
echo "whole-tree compile errors: $(errors | wc -l)"
[ $rc -eq 0 ] || [ -n "$(errors)" ] || grep -m3 '^\[ERROR\]' "$log"
rm -f "$log"
