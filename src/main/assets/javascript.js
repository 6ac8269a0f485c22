/*
 * The chart script the vitals screens load into their WebViews (FragDailyVitals, ActivityVitalExplore).
 * Their pages call:
 *   Chart.defaults.scale.ticks.beginAtZero = true;
 *   new Chart(canvas.getContext('2d'), {type: 'line' | 'pie',
 *       data: {labels: [...], datasets: [{label, data: [...], borderColor, backgroundColor, fill, lineTension}]},
 *       options: {legend: {position: 'bottom'}}});
 * A line chart draws each dataset as a line over the labels (null values leave a gap); a pie chart draws
 * the first dataset's values as slices coloured by its backgroundColor list, named by the labels.
 */
(function (window) {
    'use strict';

    var FONT = '12px sans-serif';
    var PALETTE = ['#00a666', '#69148c', '#1688c9', '#fe9900', '#b9262b', '#546e7a'];

    function Chart(ctx, config) {
        this.ctx = ctx;
        this.canvas = ctx.canvas;
        this.config = config || {};
        this.type = this.config.type || 'line';
        this.data = this.config.data || {labels: [], datasets: []};
        this.options = this.config.options || {};
        this.draw();
    }

    Chart.defaults = {scale: {ticks: {beginAtZero: false}}};

    function toNumber(v) {
        if (v === null || v === undefined || v === '') {
            return null;
        }
        var n = Number(v);
        return isNaN(n) ? null : n;
    }

    function colourAt(value, i) {
        if (Object.prototype.toString.call(value) === '[object Array]') {
            return value[i % value.length] || PALETTE[i % PALETTE.length];
        }
        return value || PALETTE[i % PALETTE.length];
    }

    /** Sizes the canvas to its box (width of the parent, a fixed aspect) and to the screen's density. */
    Chart.prototype.resize = function (aspect) {
        var canvas = this.canvas;
        var parent = canvas.parentNode;
        var width = (parent && parent.clientWidth) || canvas.clientWidth || 300;
        var height = Math.round(width / aspect);
        var ratio = window.devicePixelRatio || 1;
        canvas.style.width = width + 'px';
        canvas.style.height = height + 'px';
        canvas.width = Math.round(width * ratio);
        canvas.height = Math.round(height * ratio);
        this.ctx.setTransform(ratio, 0, 0, ratio, 0, 0);
        this.width = width;
        this.height = height;
    };

    Chart.prototype.draw = function () {
        if (this.type === 'pie') {
            this.drawPie();
        } else {
            this.drawLine();
        }
    };

    /** Draws a row of legend boxes centred at y; returns the row height. */
    Chart.prototype.legend = function (items, y) {
        var ctx = this.ctx, x, i, total = 0, widths = [];
        ctx.font = FONT;
        for (i = 0; i < items.length; i++) {
            widths.push(ctx.measureText(items[i].text).width + 26);
            total += widths[i];
        }
        x = Math.max(4, (this.width - total) / 2);
        ctx.textBaseline = 'middle';
        ctx.textAlign = 'left';
        for (i = 0; i < items.length; i++) {
            ctx.fillStyle = items[i].colour;
            ctx.fillRect(x, y - 6, 14, 12);
            ctx.fillStyle = '#444';
            ctx.fillText(items[i].text, x + 18, y);
            x += widths[i];
        }
        return 20;
    };

    Chart.prototype.drawLine = function () {
        var ctx = this.ctx, labels = this.data.labels || [], sets = this.data.datasets || [];
        var i, j, v, min = null, max = null;
        this.resize(1.6);
        ctx.clearRect(0, 0, this.width, this.height);

        for (i = 0; i < sets.length; i++) {
            for (j = 0; j < (sets[i].data || []).length; j++) {
                v = toNumber(sets[i].data[j]);
                if (v !== null) {
                    min = min === null ? v : Math.min(min, v);
                    max = max === null ? v : Math.max(max, v);
                }
            }
        }
        if (min === null) {
            min = 0;
            max = 1;
        }
        if (Chart.defaults.scale.ticks.beginAtZero && min > 0) {
            min = 0;
        }
        if (max === min) {
            max = min + 1;
        }

        var legendItems = [];
        for (i = 0; i < sets.length; i++) {
            legendItems.push({text: String(sets[i].label || ''), colour: colourAt(sets[i].borderColor, i)});
        }
        var top = 6 + this.legend(legendItems, 14);
        var left = 44, right = this.width - 12, bottom = this.height - 28;
        var steps = 5, step = (max - min) / steps;

        // y grid and values
        ctx.font = FONT;
        ctx.strokeStyle = '#e0e0e0';
        ctx.fillStyle = '#666';
        ctx.textAlign = 'right';
        ctx.textBaseline = 'middle';
        ctx.lineWidth = 1;
        for (i = 0; i <= steps; i++) {
            var value = min + step * i;
            var y = bottom - (bottom - top) * i / steps;
            ctx.beginPath();
            ctx.moveTo(left, y);
            ctx.lineTo(right, y);
            ctx.stroke();
            ctx.fillText(Math.round(value * 10) / 10, left - 6, y);
        }

        // x labels
        var count = Math.max(labels.length, 1);
        function xAt(index) {
            return count === 1 ? (left + right) / 2 : left + (right - left) * index / (count - 1);
        }
        ctx.textAlign = 'center';
        ctx.textBaseline = 'top';
        var every = Math.max(1, Math.ceil(count / 5));
        for (i = 0; i < labels.length; i += every) {
            ctx.fillText(String(labels[i]), xAt(i), bottom + 8);
        }

        // one line per dataset; a missing value breaks the line
        for (i = 0; i < sets.length; i++) {
            var colour = colourAt(sets[i].borderColor, i), data = sets[i].data || [], open = false;
            ctx.strokeStyle = colour;
            ctx.fillStyle = colour;
            ctx.lineWidth = 2;
            ctx.beginPath();
            for (j = 0; j < data.length; j++) {
                v = toNumber(data[j]);
                if (v === null) {
                    open = false;
                    continue;
                }
                var px = xAt(j), py = bottom - (bottom - top) * (v - min) / (max - min);
                if (open) {
                    ctx.lineTo(px, py);
                } else {
                    ctx.moveTo(px, py);
                    open = true;
                }
            }
            ctx.stroke();
            for (j = 0; j < data.length; j++) {
                v = toNumber(data[j]);
                if (v !== null) {
                    ctx.beginPath();
                    ctx.arc(xAt(j), bottom - (bottom - top) * (v - min) / (max - min), 3, 0, Math.PI * 2);
                    ctx.fill();
                }
            }
        }
    };

    Chart.prototype.drawPie = function () {
        var ctx = this.ctx, labels = this.data.labels || [], set = (this.data.datasets || [])[0] || {};
        var data = set.data || [], i, total = 0, legendItems = [];
        this.resize(1.2);
        ctx.clearRect(0, 0, this.width, this.height);
        for (i = 0; i < data.length; i++) {
            total += Math.max(0, toNumber(data[i]) || 0);
            legendItems.push({text: String(labels[i] === undefined ? '' : labels[i]), colour: colourAt(set.backgroundColor, i)});
        }
        var atTop = !(this.options.legend && this.options.legend.position === 'bottom');
        var legendY = atTop ? 14 : this.height - 14;
        this.legend(legendItems, legendY);
        var radius = Math.max(10, (this.height - 40) / 2 - 6);
        var cx = this.width / 2, cy = atTop ? 28 + radius + 6 : 6 + radius;
        var start = -Math.PI / 2;
        for (i = 0; i < data.length && total > 0; i++) {
            var angle = Math.PI * 2 * Math.max(0, toNumber(data[i]) || 0) / total;
            ctx.beginPath();
            ctx.moveTo(cx, cy);
            ctx.arc(cx, cy, radius, start, start + angle);
            ctx.closePath();
            ctx.fillStyle = colourAt(set.backgroundColor, i);
            ctx.fill();
            ctx.strokeStyle = '#fff';
            ctx.lineWidth = 2;
            ctx.stroke();
            start += angle;
        }
    };

    window.Chart = Chart;
})(window);
