#!/usr/bin/env bash
# Installs what the build needs and is missing (Debian's aapt and android-framework-res), then
# builds and runs the tests; arguments go on to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
exec mvn -B test "$@"
