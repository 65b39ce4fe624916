// The network map page: stations are the svg's <g class="station" id="code"> groups and each
// track between two stations is a <line id="link-from-to">. Events go to the app through the
// MapView bridge as {"event": name, "data": {...}}.
var Melvovio = Melvovio || {};

Melvovio.Map = (function () {
    var legs = [];

    function post(event, data) {
        MapView.jsonHandler(JSON.stringify({event: event, data: data}));
    }

    function stations() {
        return Array.prototype.slice.call(document.querySelectorAll('.station'));
    }

    function coords(code) {
        var circle = document.getElementById(code).querySelector('circle');
        return {x: Number(circle.getAttribute('cx')), y: Number(circle.getAttribute('cy'))};
    }

    function bounds(codes) {
        var box = {left: Infinity, top: Infinity, right: -Infinity, bottom: -Infinity};
        codes.forEach(function (code) {
            var c = coords(code);
            box.left = Math.min(box.left, c.x);
            box.top = Math.min(box.top, c.y);
            box.right = Math.max(box.right, c.x);
            box.bottom = Math.max(box.bottom, c.y);
        });
        return box;
    }

    function setClass(element, name, on) {
        if (element) {
            element.classList.toggle(name, on);
        }
    }

    function mark(codes, name) {
        codes.forEach(function (code, i) {
            setClass(document.getElementById(code), name, true);
            if (i > 0) {
                setClass(document.getElementById('link-' + codes[i - 1] + '-' + code), name, true);
                setClass(document.getElementById('link-' + code + '-' + codes[i - 1]), name, true);
            }
        });
    }

    function unmark(name) {
        Array.prototype.slice.call(document.querySelectorAll('.' + name)).forEach(function (element) {
            element.classList.remove(name);
        });
    }

    function routeStations() {
        return legs.reduce(function (all, leg) { return all.concat(leg); }, []);
    }

    function showRouteBounds() {
        var codes = routeStations();
        post('map:showRoute', {
            bounds: bounds(codes),
            clusters: codes.map(function (code) { return {code: code, coords: coords(code)}; })
        });
    }

    return {
        tap: function (code) {
            var station = document.getElementById(code);
            if (station.classList.contains('from') || station.classList.contains('to')) {
                var type = station.classList.contains('from') ? 'from' : 'to';
                station.classList.remove(type);
                post('station:cleared', {type: type});
                return;
            }
            post('station:tap', {code: code, coords: coords(code), alignment: 'right'});
        },
        clear: function () {
            legs = [];
            unmark('on-route');
            unmark('on-leg');
            document.body.classList.remove('route-shown');
            post('map:clear', {});
        },
        // code: the legs joined by ';', each leg its stations joined by ','.
        showRoute: function (code) {
            unmark('on-route');
            unmark('on-leg');
            legs = code.split(';').map(function (leg) { return leg.split(','); });
            legs.forEach(function (leg) { mark(leg, 'on-route'); });
            document.body.classList.add('route-shown');
            showRouteBounds();
            return legs.length;
        },
        returnToRoute: function () {
            if (legs.length > 0) {
                showRouteBounds();
            }
        },
        getNearestStation: function (x, y) {
            var best = null;
            var bestDistance = Infinity;
            stations().forEach(function (station) {
                var c = coords(station.id);
                var distance = (c.x - x) * (c.x - x) + (c.y - y) * (c.y - y);
                if (distance < bestDistance) {
                    best = station.id;
                    bestDistance = distance;
                }
            });
            post('station:nearest', {code: best});
        },
        showBackground: function (on) {
            document.getElementById('BACKGROUND').style.display = on ? '' : 'none';
        },
        setDarkmode: function (on) {
            document.body.classList.toggle('dark', on);
        },
        debugMode: function (on) {
            document.body.classList.toggle('debug', on);
        },
        showLeg: function (index) {
            var leg = legs[Number(index)];
            unmark('on-leg');
            if (leg) {
                mark(leg, 'on-leg');
                post('map:showLeg', {leg: Number(index), bounds: bounds(leg)});
            }
        },
        addMarker: function (code, type) {
            unmark(type);
            setClass(document.getElementById(code), type, true);
        },
        locateStation: function (code) {
            post('station:locate', {code: code, coords: coords(code), alignment: 'right'});
        }
    };
})();

// Run by the app once the page has loaded: styles the map, makes stations tappable and tells
// the app the map's size.
function initJs() {
    var style = document.createElement('style');
    style.textContent = 'body{margin:0}'
        + ' .route-shown .line:not(.on-route){opacity:0.25}'
        + ' .on-leg{stroke-width:12}'
        + ' .fader-hidden{display:none}'
        + ' .dark{background:#222222} .dark text{fill:#EEEEEE}'
        + ' .debug .station circle{stroke:#FF00FF}';
    document.head.appendChild(style);
    Array.prototype.slice.call(document.querySelectorAll('.station')).forEach(function (station) {
        station.addEventListener('click', function () { Melvovio.Map.tap(station.id); });
    });
    var svg = document.querySelector('svg');
    MapView.jsonHandler(JSON.stringify({event: 'initialised', data: {
        width: Number(svg.getAttribute('width')),
        height: Number(svg.getAttribute('height'))
    }}));
    return 'ok';
}
