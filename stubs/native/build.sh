#!/bin/sh
# Builds the host (Linux) stand-ins of the app's bundled native libraries into target/native
# (or the directory given as $1), for System.loadLibrary under Robolectric:
#   libx264enc.so      x264enc.c     H.264 encoder over the system libx264 (libx264-dev);
#                                    skipped with a message when libx264-dev is not installed
#   libwebrtc_vad.so   webrtc_vad.c  WebRTC VAD from libwebrtc_audio_processing
#                                    (libwebrtc-audio-processing-dev); an energy-threshold VAD
#                                    when that is not installed
#   libnative-lib.so   native-lib.c  video file push to the streaming server's Java stand-in
set -e

HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
OUT=${1:-$ROOT/target/native}
CC=${CC:-gcc}

# JNI headers: $JAVA_HOME when it is a JDK, else the JDK of the javac on the PATH.
JDK=${JAVA_HOME:-}
if [ -z "$JDK" ] || [ ! -f "$JDK/include/jni.h" ]; then
	JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
if [ ! -f "$JDK/include/jni.h" ]; then
	echo "native: no JNI headers (jni.h) under $JDK/include" >&2
	exit 1
fi

CFLAGS="-O2 -fPIC -shared -Wall -I$JDK/include -I$JDK/include/linux"
mkdir -p "$OUT"

# Whether a program that includes header $2 and links against library $1 builds.
have() {
	printf '#include <stdint.h>\n#include <%s>\nint main(void){return 0;}\n' "$2" |
		$CC -x c - -o /dev/null "-l$1" >/dev/null 2>&1
}

if have x264 x264.h; then
	$CC $CFLAGS -o "$OUT/libx264enc.so" "$HERE/x264enc.c" -lx264
	echo "native: built $OUT/libx264enc.so"
else
	rm -f "$OUT/libx264enc.so"
	echo "native: libx264-dev is not installed; skipping libx264enc.so"
fi

if have webrtc_audio_processing stddef.h; then
	$CC $CFLAGS -o "$OUT/libwebrtc_vad.so" "$HERE/webrtc_vad.c" -lwebrtc_audio_processing -lm
	echo "native: built $OUT/libwebrtc_vad.so (WebRTC VAD)"
else
	$CC $CFLAGS -DVAD_ENERGY_ONLY -o "$OUT/libwebrtc_vad.so" "$HERE/webrtc_vad.c" -lm
	echo "native: libwebrtc-audio-processing-dev is not installed; built $OUT/libwebrtc_vad.so (energy threshold)"
fi

$CC $CFLAGS -o "$OUT/libnative-lib.so" "$HERE/native-lib.c"
echo "native: built $OUT/libnative-lib.so"
