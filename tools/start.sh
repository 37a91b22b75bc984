#!/usr/bin/env bash
# Starts the app: the backend stand-in on loopback and the app under Robolectric from its
# manifest (AppStartTest). It prints each activity that shows and writes a PNG of each screen
# to target/screens/.
exec bash "$(dirname "$0")/test.sh" -q -Dtest=AppStartTest
