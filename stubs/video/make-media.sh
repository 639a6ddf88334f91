#!/bin/sh
# Stands in for the video CDN's files: makes the committed progressive MP4s (H.264 + AAC, moov first), one per quality.
cd "$(dirname "$0")" && mkdir -p media || exit 1
for q in "240 426 60k" "360 640 120k" "720 1280 250k" "1080 1920 400k"; do
  set -- $q
  ffmpeg -v error -y -f lavfi -i testsrc=size=$2x$1:rate=25:duration=5 -f lavfi -i sine=440:sample_rate=44100:duration=5 \
    -c:v libx264 -profile:v baseline -pix_fmt yuv420p -b:v $3 -g 25 -c:a aac -b:a 32k -ac 1 \
    -movflags +faststart -map_metadata -1 -fflags +bitexact media/clip.$1.mp4 || exit 1
done
