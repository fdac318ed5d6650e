#!/usr/bin/env bash
# Whole-tree build (Kotlin included): prints the compile errors counted per package, then the total.
# Kotlin is compiled first; javac's errors show once Kotlin compiles. Never fails on errors.
cd "$(dirname "$0")/.."
log=$(mktemp)
mvn -B -Dall compile -Dbuild.dir=target-all "$@" > "$log" 2>&1
grep -E '^\[ERROR\] /.*\.(kt|java)(:| )' "$log" | sort -u |
  sed -E 's#^\[ERROR\] .*/(src/main/java|stubs|generated-sources/[a-z]+)/##; s#/[^/]*\.(kt|java).*##; s#/#.#g' |
  sort | uniq -c | sort -rn
echo "whole-tree compile errors: $(grep -E '^\[ERROR\] /.*\.(kt|java)(:| )' "$log" | sort -u | wc -l)"
rm -f "$log"
