/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor.stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.StreamingService;

/**
 * Builds stream info from the service's catalog row whose URL matches, parsing columns 3 and 4 as
 * comma-separated format:bitrate:file audio and video entries, unlike NewPipe Extractor, which
 * extracts it from the service's pages.
 */
public class StreamInfo {
    private final String name;
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<VideoStream> videoStreams = new ArrayList<>();

    private StreamInfo(String name) {
        this.name = name;
    }

    /** The streams that the catalog gives the item at url, each as format:bitrate:file. */
    public static StreamInfo getInfo(StreamingService service, String url) throws IOException {
        for (String[] row : service.getCatalog()) {
            if (!service.getUrl(row).equals(url)) continue;
            StreamInfo info = new StreamInfo(row[2]);
            for (int column = 3; column <= 4; column++) {
                for (String stream : row[column].split(",")) {
                    if (stream.isEmpty()) continue;
                    String[] field = stream.split(":");
                    String content = service.getBaseUrl() + field[2];
                    MediaFormat format = new MediaFormat(field[0]);
                    int bitrate = Integer.parseInt(field[1]);
                    if (column == 3) info.audioStreams.add(new AudioStream(content, format, bitrate));
                    else info.videoStreams.add(new VideoStream(content, format, bitrate));
                }
            }
            return info;
        }
        throw new IOException("No stream at " + url);
    }

    public String getName() {
        return name;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
