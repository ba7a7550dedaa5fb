/*
 * Part of the API server stand-in: serves the files it holds (Store.files) as plain HTTP downloads at
 * /download/{id}, with their length, so clients can show progress.
 */
package com.dw.stubserver;

final class DownloadApi {
    private DownloadApi() {
    }

    static void register(final StubServer server) {
        server.raw("/download/", exchange -> {
            try {
                Store.StoredFile file = null;
                try {
                    long id = Long.parseLong(exchange.getRequestURI().getPath().substring("/download/".length()));
                    file = server.store().files.get(id);
                } catch (NumberFormatException e) {
                    // not a file id
                }
                if (file == null || !"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    StubServer.send(exchange, 200, file.contentType, file.data);
                }
            } finally {
                exchange.close();
            }
        });
    }
}
